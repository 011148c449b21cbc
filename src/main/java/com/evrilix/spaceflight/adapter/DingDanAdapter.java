/*
 * Lists a user's orders. Each row shows the time, a state label, the item count and amount, and
 * either one product row or a strip of thumbnails. Pay opens PayActivity for the order. The delete
 * icon and the cancel link each open a confirmation dialog, and confirming reports the row
 * position to the DelClick or CancelClick callback given to the constructor. Both dialogs are
 * built on first use and shared by all rows, so the position they act on is kept in adapter fields
 * that each tap sets before the dialog is shown.
 */
package com.evrilix.spaceflight.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.activity.PayActivity;
import com.evrilix.spaceflight.bean.MineDingdanBean;
import com.evrilix.spaceflight.utils.MyDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DingDanAdapter extends BaseAdapter {
    /**
     * Delete-confirmation dialog, created on the first delete tap and reused after that.
     */
    private MyDialog dDialog;
    /**
     * Cancel-confirmation dialog, created and reused the same way.
     */
    private MyDialog cDialog;
    // positions the reused dialogs currently act on
    private int dPos;
    private int cPos;
    private List<MineDingdanBean> data;
    private Context mContext;
    /**
     * Inflater kept for the per-goods child views added to each row.
     */
    private LayoutInflater inflater;


    /**
     * Called when deletion is confirmed, with the confirming button and the row position.
     */
    public interface DelClick {
        void click(View v, int pos);
    }
    /**
     * Called when cancellation is confirmed, with the same arguments.
     */
    public interface CancelClick {
        void click(View v, int pos);
    }
    private DelClick dClick;
    private CancelClick cClick;
    public DingDanAdapter(Context mContext, List<MineDingdanBean> data, DelClick dClick, CancelClick cClick) {
        this.mContext = mContext;
        this.data = data;
        this.dClick = dClick;
        this.cClick = cClick;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mine_dingdan, null);
            holder.tv_dingdanTime = (TextView) convertView.findViewById(R.id.tv_dingdanTime);
            holder.stateTv = (TextView) convertView.findViewById(R.id.item_mine_dd_state_tv);
            holder.numTotalTv = (TextView) convertView.findViewById(R.id.item_mine_dd_num_total_tv);
            holder.zhifuTv = (TextView) convertView.findViewById(R.id.item_mine_dd_pay_tv);
            holder.cancelTv = (TextView) convertView.findViewById(R.id.item_mine_dd_cancel_tv);
            holder.delImg = (ImageView) convertView.findViewById(R.id.item_mine_dd_del_img);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.item_mine_dd_layout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MineDingdanBean bean = data.get(position);

        // Copied into a final so the click listeners below can capture this row's position.
        final int pos = position;

        holder.zhifuTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mContext is cast to Activity here, so the adapter must be built with an Activity
                // context for the pay button to work.
                PayActivity.start((Activity) mContext, bean);
            }
        });

        holder.delImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listeners set here read dPos at click time instead of capturing pos, because
                // the dialog outlives the row that first created it; tapping row 2 and then row 5
                // makes a confirmation report 5.
                if (dDialog == null){
                    dDialog = new MyDialog(mContext);
                    dDialog.setContent("确定删除订单？");
                    dDialog.setLeftListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dClick != null){
                                dClick.click(v, dPos);
                            }
                            dDialog.dismiss();
                        }
                    });
                    dDialog.setLeftText("删除");
                    dDialog.setRightListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dDialog.dismiss();
                        }
                    });
                    dDialog.setRightText("取消");
                }
                // Set on every tap, before show, so the shared dialog acts on the row just tapped.
                dPos = pos;
                dDialog.show();

            }
        });

        holder.cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cDialog == null){
                    cDialog = new MyDialog(mContext);
                    cDialog.setContent("确定取消订单？");
                    cDialog.setLeftListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (cClick != null){
                                cClick.click(v, cPos);
                            }
                            cDialog.dismiss();
                        }
                    });
                    cDialog.setLeftText("确定");
                    cDialog.setRightListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cDialog.dismiss();
                        }
                    });
                    cDialog.setRightText("取消");
                }
                // Same rule as dPos: a confirmation reports the last row tapped.
                cPos = pos;
                cDialog.show();

            }
        });

        holder.tv_dingdanTime.setText(bean.getTime());

        int state = bean.getState();

        // Each handled state sets the color, the label and all three action views, because
        // recycled rows carry the previous row's settings. Only state 3 shows pay and cancel, and
        // only state 10 shows delete.
        switch (state){
            case 3://待付款
                holder.stateTv.setTextColor(mContext.getResources().getColor(R.color.red));
                holder.stateTv.setText("待付款");
                holder.delImg.setVisibility(View.GONE);
                holder.zhifuTv.setVisibility(View.VISIBLE);
                holder.cancelTv.setVisibility(View.VISIBLE);
                break;
            case 5://已支付
                holder.stateTv.setTextColor(mContext.getResources().getColor(R.color.color_9));
                holder.stateTv.setText("已支付");
                holder.delImg.setVisibility(View.GONE);
                holder.zhifuTv.setVisibility(View.GONE);
                holder.cancelTv.setVisibility(View.GONE);
                break;
            case 8://待收货
                holder.stateTv.setTextColor(mContext.getResources().getColor(R.color.color_9));
                holder.stateTv.setText("待收货");
                holder.delImg.setVisibility(View.GONE);
                holder.zhifuTv.setVisibility(View.GONE);
                holder.cancelTv.setVisibility(View.GONE);
                break;
            case 9://已完成
                holder.stateTv.setTextColor(mContext.getResources().getColor(R.color.color_9));
                holder.stateTv.setText("已完成");
                holder.delImg.setVisibility(View.GONE);
                holder.zhifuTv.setVisibility(View.GONE);
                holder.cancelTv.setVisibility(View.GONE);
                break;
            case 10://已取消
                holder.stateTv.setTextColor(mContext.getResources().getColor(R.color.color_9));
                holder.stateTv.setText("已取消");
                holder.delImg.setVisibility(View.VISIBLE);
                holder.zhifuTv.setVisibility(View.GONE);
                holder.cancelTv.setVisibility(View.GONE);
                break;

        }

        // Count and amount are joined by string concatenation, so 3 items with amount 12.5 show as
        // "共3件商品 需付款：¥12.5".
        holder.numTotalTv.setText("共"+bean.getTotalNum()+"件商品 " + "需付款：¥"+bean.getTotalAmt());

        // Children from the row's previous bind are removed first; otherwise a reused row would
        // add goods views on top of the old ones.
        holder.layout.removeAllViews();
        if (bean.getGoods().size() == 1 ){

            // A single product gets the fuller layout with its image and title.
            View v = inflater.inflate(R.layout.item_ddzx_layout, null);
            ImageView img = (ImageView) v.findViewById(R.id.item_ddzx_layout_img);
            ImageLoader.getInstance().displayImage(bean.getGoods().get(0).getThumbImg(), img);
            TextView tv = (TextView) v.findViewById(R.id.item_ddzx_layout_title_tv);
            tv.setText(bean.getGoods().get(0).getTitle());
            holder.layout.addView(v);

        } else {
            // Caps the thumbnail strip at five: 8 goods show 5 thumbnails, 3 goods show 3, and an
            // empty list leaves the layout empty.
            int i =  bean.getGoods().size() > 5 ? 5 : bean.getGoods().size();

            for (int index = 0; index < i; index++){

                View v = inflater.inflate(R.layout.item_ddzx_img, null);
                ImageView img = (ImageView) v.findViewById(R.id.asdfasdfasdf);
                ImageLoader.getInstance().displayImage(bean.getGoods().get(index).getThumbImg(), img);
                holder.layout.addView(v);

            }
        }


        return convertView;
    }

    private class ViewHolder{
        TextView tv_dingdanTime;
        TextView stateTv;
        TextView cancelTv;
        TextView zhifuTv;
        TextView numTotalTv;
        ImageView delImg;
        LinearLayout layout;
    }
}
