/*
 * Shows the stored publications of category "2" as a three-column grid of covers. It reloads the
 * list on background threads and posts message 4 to the fragment's Handler, which sets a fresh
 * BookAdapter2 each time. A broadcast receiver for "action_progress" does one of two things. It
 * either puts a newly added book at the head of the list, or it updates that book's progress ring
 * and action icon. It finds those views through maps the adapter keeps from book id to the views
 * last bound for it. A long press turns on delete mode, in which tile clicks add or remove books
 * in positionList through Handler messages. The delete bar then deletes the chosen books and
 * reloads, or leaves the mode.
 */
package com.evrilix.spaceflight.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hor.common.HttpManager;
import com.hor.common.StringUtils;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.adapter.MyItemClickListener;
import com.evrilix.spaceflight.autolayout.utils.AutoUtils;
import com.evrilix.spaceflight.bean.Book;
import com.evrilix.spaceflight.constant.Constants;
import com.evrilix.spaceflight.customview.CircleProgressView;
import com.evrilix.spaceflight.customview.RecycleViewDivider;
import com.evrilix.spaceflight.customview.recycler.MyRecyclerView;
import com.evrilix.spaceflight.data.ShenJiDataManager;
import com.evrilix.spaceflight.utils.AppUtils;
import com.evrilix.spaceflight.utils.BookDownLoadTask;
import com.evrilix.spaceflight.utils.ImageUtils;
import com.evrilix.spaceflight.utils.ReadBookUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class ShelfMagazineFragment extends Fragment {
    private MyRecyclerView recyclerview;
    /**
     * The list the adapter shows. Each reload replaces it with a new list from a background
     * thread, while onNotifyBooksDate inserts into it in place on the receiver's thread.
     */
    private ArrayList<Book> mDatas;
    private boolean isRefresh = false;
    BookAdapter2 bookAdapter;
    private BookDownloadProgressReceiver receiver_download;
    /**
     * Passed to every new adapter as its mIsInit; the Handler resets it to false after handling
     * any message.
     */
    private boolean isInit = false;
    /**
     * Delete-mode flag. onBindViewHolder reads it to show checkboxes, and tile clicks read it to
     * toggle selection instead of opening the book. Message 100 sets it; the back bar clears it,
     * as does a deletion that leaves the list empty.
     */
    private boolean isCanDelete = false;
    private LinearLayout linear_delete;
    private RelativeLayout relative_delete;
    private RelativeLayout relative_back;
    /**
     * Holds the selected Book objects themselves, not positions. Books enter and leave it only
     * through messages 103 and 102, and remove(book) drops the first element equal to the given
     * one.
     */
    private ArrayList<Book> positionList = new ArrayList<>();
    /**
     * Built without a Looper argument, so it uses the Looper of the thread that constructs the
     * fragment. Background loaders post here so that the adapter is swapped on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // obj is null for message 4 and message 100; only 102 and 103 carry the Book that was
            // toggled.
            Book book = (Book) msg.obj;
            switch (msg.what) {
                // Builds a new adapter around the freshly loaded mDatas, so the id-to-view maps
                // start empty until rows are bound again.
                case 4:
                    if (mDatas != null) {
                        bookAdapter = new BookAdapter2(getActivity(), mDatas,
                                isInit, mHandler);
                        recyclerview.setAdapter(bookAdapter);
                    }
                    break;
                // Sent by a long press on a tile; the long-press handler itself shows the delete
                // bar and rebinds the rows.
                case 100:
                    isCanDelete = true;
                    break;
                case 102:// 移除记录
                    positionList.remove(book);
                    break;
                case 103:
                    positionList.add(book);
                    break;
            }
            // Whatever the message, later adapters are built with isInit false.
            if (isInit) {
                isInit = false;
            }
        }

        ;
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads category "2" on a new thread, then posts message 4 so the adapter is set on the
        // Handler's thread. onResume repeats the same load, so on first display two adapters are
        // built in turn.
        new Thread() {
            @Override
            public void run() {
                mDatas = ShenJiDataManager.initCataBookList(getActivity(),
                        "2");
                mHandler.sendEmptyMessage(4);

            }
        }.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root view here.
        View view = inflater.inflate(R.layout.fragment_shelf_layout, null);
        recyclerview = (MyRecyclerView) view.findViewById(R.id.id_shelf_recyclerview);
        // Draws the bookshelf_bar drawable as the divider between grid items.
        recyclerview.addItemDecoration(new RecycleViewDivider(getActivity(),
                LinearLayoutManager.HORIZONTAL, R.drawable.bookshelf_bar));
        recyclerview.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        linear_delete = (LinearLayout) view.findViewById(R.id.linear_delete);
        relative_delete = (RelativeLayout) view
                .findViewById(R.id.relative_delete);
        relative_back = (RelativeLayout) view.findViewById(R.id.relative_back);
        // The delete bar's action. Example: with two books selected, each is deleted through
        // ShenJiDataManager, the selection is cleared, and the list is reloaded on this thread.
        relative_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positionList.size() > 0) {
                    for (int i = 0; i < positionList.size(); i++) {
                        ShenJiDataManager.deletePublication(getActivity(),
                                positionList.get(i));
                    }
                    positionList.clear();
                    // This reload runs synchronously on the click's thread, unlike the
                    // thread-based reloads elsewhere.
                    mDatas = ShenJiDataManager.initCataBookList(getActivity(),
                            "2");
                    // Both branches install a new adapter; only an empty or missing list also
                    // hides the bar and leaves delete mode.
                    if (mDatas != null && mDatas.size() > 0) {
                        bookAdapter = new BookAdapter2(getActivity(), mDatas,
                                isInit, mHandler);
                        recyclerview.setAdapter(bookAdapter);
                    } else {
                        bookAdapter = new BookAdapter2(getActivity(), mDatas,
                                isInit, mHandler);
                        recyclerview.setAdapter(bookAdapter);
                        linear_delete.setVisibility(View.GONE);
                        isCanDelete = false;
                    }
                } else {
                    // With nothing selected, it only rebinds the rows and shows a toast.
                    bookAdapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), "未选中资源", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        // Leaves delete mode. Clearing isSeleted on each selected book makes the checkboxes come
        // back unchecked when the rows rebind.
        relative_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linear_delete.setVisibility(View.GONE);
                isCanDelete = false;
                for (Book b : positionList) {
                    b.isSeleted = false;
                }
                positionList.clear();
                bookAdapter.notifyDataSetChanged();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The null check keeps a repeated onActivityCreated from registering a second receiver.
        if (receiver_download == null) {
            initBookDownloadProgressReceiver();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment resumes, so changes made while it was hidden appear.
        // Reset of isRefresh happens after posting message 4.
        new Thread() {
            @Override
            public void run() {
                mDatas = ShenJiDataManager.initCataBookList(getActivity(),
                        "2");
                mHandler.sendEmptyMessage(4);
                isRefresh = false;
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver_download != null) {
            // Undoes the registration from initBookDownloadProgressReceiver, and clearing the
            // field lets a later onActivityCreated register again.
            getActivity().unregisterReceiver(receiver_download);
            receiver_download = null;
        }
    }

    /**
     * Registers dynamically on the host activity for the single action "action_progress"; both
     * new-book and progress intents arrive here.
     */
    private void initBookDownloadProgressReceiver() {
        receiver_download = new BookDownloadProgressReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_progress");
        getActivity().registerReceiver(receiver_download, filter);
    }

    private class BookDownloadProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent that carries a Serializable "book" announces a newly added publication; it
            // is put on this shelf only when its cateType is "2".
            if (intent != null) {
                Book publication = (Book) intent
                        .getSerializableExtra("book");
                if (publication != null) {
                    String mPubType = publication.cateType;
                    if ("2".equals(mPubType)) {
                        onNotifyBooksDate(publication);
                    }
                } else {
                    // Without a "book" extra, the intent is a progress event for a category named
                    // by "PubType". It is identified by "bookID", has an event code in "type" (0
                    // if absent) and a fraction in "currentRate".
                    String pubType = intent.getStringExtra("PubType");
                    if ("2".equals(pubType)) {
                        String publicationId = intent.getStringExtra("bookID");
                        int type = intent.getIntExtra("type", 0);
                        double progress = intent.getDoubleExtra("currentRate",
                                0.0);
                        // Events without a book id are ignored, since the views are looked up by
                        // that id.
                        if (!StringUtils.isEmpty(publicationId)) {
                            switch (type) {
                                // Progress update. Example: currentRate 0.456 gives (int) 45.6 =
                                // 45 on the ring; 1.0 gives 100, which hides the ring and icon.
                                case 100001:
                                    int progressValue = (int) (progress * 100);
                                    // Nothing happens until an adapter exists, and a null ring
                                    // means no row is currently bound for this id.
                                    if (bookAdapter != null) {
                                        CircleProgressView pb = bookAdapter
                                                .getPb(publicationId);
                                        if (progressValue >= 100) {
                                            ImageView action_img = bookAdapter
                                                    .getActionImg(publicationId);
                                            if (pb != null) {
                                                pb.setVisibility(View.GONE);
                                            }

                                            if (action_img != null) {
                                                action_img
                                                        .setVisibility(View.GONE);
                                            }
                                        } else {
                                            if (pb != null) {
                                                // Shows the ring again if it was hidden, for example
                                                // after the row had been bound as finished.
                                                if (pb.getVisibility() == View.GONE) {
                                                    pb.setVisibility(View.VISIBLE);
                                                }
                                                pb.setProgress(progressValue);
                                            }

                                        }
                                    }
                                    break;
                                // Completion. The list is reloaded in the background, which later
                                // replaces this adapter through message 4, while the ring and icon
                                // of the current row are hidden at once.
                                case 100002:
                                    if (bookAdapter != null) {
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                mDatas = ShenJiDataManager
                                                        .initCataBookList(
                                                                getActivity(),
                                                                "2");
                                                mHandler.sendEmptyMessage(4);
                                                isRefresh = false;
                                            }
                                        }.start();
                                        // These lookups use the adapter that is current now, not
                                        // the one the reload will create.
                                        CircleProgressView pb = bookAdapter
                                                .getPb(publicationId);
                                        ImageView actionImg = bookAdapter
                                                .getActionImg(publicationId);
                                        if (pb != null) {
                                            if (pb.getVisibility() == View.VISIBLE) {
                                                pb.setVisibility(View.GONE);
                                            }
                                            if (actionImg.getVisibility() == View.VISIBLE) {
                                                actionImg
                                                        .setVisibility(View.GONE);
                                            }
                                        } else {
                                            // A completed book with no bound ring only records
                                            // isRefresh; its row is redrawn by the reload.
                                            isRefresh = true;
                                        }

                                    }
                                    break;
                                case 100003:
                                    // A stop or failure is never finished, even with the whole
                                    // file on disk (its unpacking failed): state -2, at most 99.
                                    int pro = Math.min((int) (progress * 100), 99);
                                    if (bookAdapter != null) {
                                        CircleProgressView pb = bookAdapter
                                                .getPb(publicationId);
                                        ImageView action_img = bookAdapter
                                                .getActionImg(publicationId);
                                        if (action_img != null) {
                                            action_img
                                                    .setImageResource(R.drawable.download_continue);
                                            action_img.setVisibility(View.VISIBLE);
                                        }
                                        if (pb != null) {
                                            if (pb.getVisibility() == View.GONE) {
                                                pb.setVisibility(View.VISIBLE);
                                            }
                                            pb.setProgress(pro);
                                        }
                                        // The state -2 is written only when an adapter exists,
                                        // whereas the progress below is saved in every case.
                                        ShenJiDataManager
                                                .updatePublicationState(
                                                        getActivity(),
                                                        publicationId,
                                                        -2);
                                    }
                                    ShenJiDataManager
                                            .updatePublicationDownloadProgress(
                                                    getActivity(),
                                                    publicationId, pro);
                                    break;
                                // Only swaps the icon to the pause image; the ring and stored
                                // state are left as they are.
                                case 100004:
                                    if (bookAdapter != null) {
                                        ImageView action = bookAdapter
                                                .getActionImg(publicationId);
                                        if (action != null) {
                                            action.setImageResource(R.drawable.download_pause);
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The current adapter normally holds the same list object as mDatas, so inserting in place and
     * notifying shows the new book in the first cell. Without an adapter, one is created around
     * the list.
     */
    private void onNotifyBooksDate(Book pub) {
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        // Example: a shelf [A, B] becomes [new, A, B].
        mDatas.add(0, pub);
        if (bookAdapter != null) {
            bookAdapter.notifyDataSetChanged();
        } else {
            bookAdapter = new BookAdapter2(getActivity(), mDatas, isInit,
                    mHandler);
            recyclerview.setAdapter(bookAdapter);
        }
    }

    /**
     * Binds each Book to a grid tile with cover, progress ring, action icon and delete checkbox.
     * It records which ring and icon belong to which book id so that the receiver can update a
     * tile without rebinding.
     */
    private class BookAdapter2 extends
            RecyclerView.Adapter<BookAdapter2.MyViewHolder> implements
            View.OnClickListener {

        private Activity mContext;

        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView img_bookShefCover;
            CircleProgressView circleProgressbar;
            ImageView iv_action_book_item;
            CheckBox checkBox_bookshelf;
            FrameLayout framelayout_bookshelf;

            public MyViewHolder(View view) {
                super(view);
                img_bookShefCover = (ImageView) view
                        .findViewById(R.id.img_bookShefCover);
                circleProgressbar = (CircleProgressView) view
                        .findViewById(R.id.circleProgressbar);
                iv_action_book_item = (ImageView) view
                        .findViewById(R.id.iv_action_book_item);
                checkBox_bookshelf = (CheckBox) view
                        .findViewById(R.id.checkBox_bookshelf);
                framelayout_bookshelf = (FrameLayout) view
                        .findViewById(R.id.framelayout_bookshelf);
                AutoUtils.autoSize(view, 2);
            }
        }

        private ArrayList<Book> datas;

        private MyItemClickListener mOnItemClickListener = null;

        /**
         * Target width, and below the target height, passed to ImageUtils.getBitmap when decoding
         * a local cover.
         */
        private int width = 168;

        private int height = 204;

        /**
         * While true, every unfinished book binds with the continue icon and state -2 in memory.
         * Any tap on an action icon clears it.
         */
        private boolean mIsInit;

        private Handler mHandler;

        /**
         * Book id to the progress ring of the holder last bound for that id; entries are replaced
         * on rebinding, never cleared otherwise.
         */
        private HashMap<String, CircleProgressView> pbList = new HashMap<String, CircleProgressView>();

        /**
         * Book id to the action icon of the holder last bound for that id, kept in step with
         * pbList.
         */
        private HashMap<String, ImageView> imgActionList = new HashMap<String, ImageView>();

        public BookAdapter2(Activity mContext, ArrayList<Book> datas,
                            boolean isInit, Handler mHandler) {
            this.mContext = mContext;
            this.datas = datas;
            this.mIsInit = isInit;
            this.mHandler = mHandler;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_bookshef_layout, parent, false);
            MyViewHolder holder = new MyViewHolder(view);
            view.setOnClickListener(this);
            return holder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder,
                                     final int position) {
            // Checkbox visibility follows the fragment's flag at bind time, so entering delete
            // mode needs a full rebind.
            if (isCanDelete == true) {
                holder.checkBox_bookshelf.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox_bookshelf.setVisibility(View.GONE);
            }
            final Book pub = datas.get(position);
            boolean isSelected = pub.isSeleted;
            if (pub != null) {
                // The tag lets the action icon's click handler find the Book without using the
                // bound position.
                holder.iv_action_book_item.setTag(pub);
                final String mPubId = pub.bookid;
                final String mCover = pub.iconPath;
                final String coverUrl = pub.coverImage;
                int downloadProgress = pub.mDownloadProgress;
                int state = pub.state;
                // A recycled holder may still be mapped under the book it showed before. Removing
                // it first stops that book's progress events from drawing on this tile.
                pbList.values().remove(holder.circleProgressbar);
                imgActionList.values().remove(holder.iv_action_book_item);
                if (!StringUtils.isEmpty(mPubId)) {
                    pbList.put(mPubId, holder.circleProgressbar);
                    imgActionList.put(mPubId, holder.iv_action_book_item);
                    // A book counts as finished when state is 1 or progress is 100; finished tiles
                    // hide both ring and icon.
                    if (state == 1
                            || downloadProgress == 100) {
                        holder.circleProgressbar.setVisibility(View.GONE);
                        holder.iv_action_book_item.setVisibility(View.GONE);
                    } else {
                        holder.circleProgressbar.setVisibility(View.VISIBLE);
                        holder.iv_action_book_item.setVisibility(View.VISIBLE);
                        if (mIsInit) {
                            pub.state = -2;
                            holder.iv_action_book_item
                                    .setImageResource(R.drawable.download_continue);
                        } else {
                            // State 0 shows the pause image; any other unfinished state shows the
                            // continue image.
                            if (state == 0) {
                                holder.iv_action_book_item
                                        .setImageResource(R.drawable.download_pause);
                            } else {
                                holder.iv_action_book_item
                                        .setImageResource(R.drawable.download_continue);
                            }
                        }
                        holder.circleProgressbar
                                .setProgress(downloadProgress);
                    }
                    // When setReadProgress has named this row's id, the stored Book is replaced by
                    // the given one. This bind still uses the values read above, and later binds
                    // show the replacement.
                    if (mPub != null && !StringUtils.isEmpty(readPub)
                            && readPub.equals(mPubId)) {
                        datas.set(position, mPub);
                    }
                }
                // Prefers the local cover file and falls back to the remote coverImage URL when
                // decoding yields nothing.
                if (!StringUtils.isEmpty(mCover)) {
                    try {
                        Bitmap bitmap = ImageUtils.getBitmap(mCover, width,
                                height);
                        if (bitmap != null) {
                            holder.img_bookShefCover.setImageBitmap(bitmap);
                        } else {
                            // A plain colour fills the tile while ImageLoader fetches the remote
                            // cover.
                            holder.img_bookShefCover
                                    .setImageResource(R.color.img_bg);
                            if (!StringUtils.isEmpty(coverUrl)) {
                                ImageLoader.getInstance().displayImage(
                                        coverUrl, holder.img_bookShefCover);
                                // Downloads the cover to <localbookbasepath>/<bookid>.png. The
                                // path is saved through UpdatePublicationCover only if
                                // downloadResource returns a non-empty result, though iconPath in
                                // memory is set before the attempt.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        String localPath = new StringBuilder(
                                                String.valueOf(Constants.localbookbasepath))
                                                .append("/")
                                                .append(mPubId).append(".png")
                                                .toString();
                                        pub.iconPath = localPath;
                                        String resource = HttpManager
                                                .downLoadResource(coverUrl,
                                                        localPath);
                                        if (!StringUtils.isEmpty(resource)) {
                                            ShenJiDataManager
                                                    .UpdatePublicationCover(
                                                            mContext, pub);
                                        }
                                    }
                                }.start();
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while decoding the local file leaves the placeholder colour.
                        holder.img_bookShefCover
                                .setImageResource(R.color.img_bg);
                    }
                } else if (!StringUtils.isEmpty(coverUrl)
                        && !StringUtils.isEmpty(mPubId)) {
                    holder.img_bookShefCover
                            .setImageResource(R.color.img_bg);
                    ImageLoader.getInstance().displayImage(coverUrl,
                            holder.img_bookShefCover);
                    new Thread() {
                        @Override
                        public void run() {
                            String localPath = new StringBuilder(String.valueOf(Constants.localbookbasepath))
                                    .append("/")
                                    .append(mPubId).append(".png")
                                    .toString();
                            pub.iconPath = localPath;
                            String resource = HttpManager.downLoadResource(
                                    coverUrl, localPath);
                            if (!StringUtils.isEmpty(resource)) {
                                ShenJiDataManager.UpdatePublicationCover(
                                        mContext, pub);
                            }
                        }
                    }.start();
                }
            }

            // The checkbox mirrors the Book's isSeleted flag, so a recycled tile never keeps
            // another book's check.
            if (isSelected) {
                holder.checkBox_bookshelf.setChecked(true);
            } else {
                holder.checkBox_bookshelf.setChecked(false);
            }

            // Uses the position captured at bind time. In delete mode a click flips the checkbox
            // and isSeleted and posts 102 (unselect) or 103 (select) with the book.
            holder.framelayout_bookshelf
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Book mPub = BookAdapter2.this.datas.get(position);
                            if (isCanDelete == true) {
                                if (holder.checkBox_bookshelf.isChecked()) {
                                    holder.checkBox_bookshelf.setChecked(false);
                                    mPub.isSeleted = false;
                                    Message msg = new Message();
                                    msg.what = 102;
                                    msg.obj = mPub;
                                    BookAdapter2.this.mHandler.sendMessage(msg);
                                } else {
                                    holder.checkBox_bookshelf.setChecked(true);
                                    mPub.isSeleted = true;
                                    Message msg = new Message();
                                    msg.what = 103;
                                    msg.obj = mPub;
                                    BookAdapter2.this.mHandler.sendMessage(msg);
                                }
                            } else {
                                // Outside delete mode, the book captured at bind is checked.
                                // Unfinished books only show a toast, and finished ones are opened
                                // with ReadBookUtil.read.
                                if (pub != null) {
                                    int downloadProgress = pub.mDownloadProgress;
                                    int state = pub.state;
                                    if (downloadProgress != 100
                                            && state != 1) {
                                        Toast.makeText(BookAdapter2.this.mContext, "正在下载", Toast.LENGTH_SHORT).show();

                                    } else {
                                        ReadBookUtil.read(
                                                BookAdapter2.this.mContext, pub);
                                    }
                                }
                            }
                        }
                    });
            // Toggles the download of the Book stored in the icon's tag, then swaps the icon at
            // once.
            holder.iv_action_book_item
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Book pu = (Book) view.getTag();
                            ImageView iv = (ImageView) view;
                            if (pu != null) {
                                // After any tap, later binds show icons from each book's real
                                // state instead of forcing continue.
                                mIsInit = false;
                                // Without a usable SD card, nothing changes except the toast.
                                if (!AppUtils.IsCanUseSdCard()) {
                                    Toast.makeText(BookAdapter2.this.mContext,
                                            "没有可用的sdcard", Toast.LENGTH_SHORT).show();
                                } else {
                                    // A running download (state 0) is paused by setting state -2
                                    // in memory and in storage and by raising the shared
                                    // Constants.MSG_DOWN_STATE_CHANGE flag.
                                    if (pu.state == 0) {
                                        iv.setImageResource(R.drawable.download_continue);
                                        pu.state = -2;
                                        ShenJiDataManager
                                                .updatePublicationState(
                                                        mContext, pu.bookid,
                                                        -2);
                                        Constants.MSG_DOWN_STATE_CHANGE = true;
                                    } else {// 开始下载或者继续下载
                                        iv.setImageResource(R.drawable.download_pause);
                                        // The state is set to 0 in memory and storage before the
                                        // task starts, so a second tap takes the pause branch.
                                        pu.state = 0;
                                        ShenJiDataManager
                                                .updatePublicationState(
                                                        BookAdapter2.this.mContext,
                                                        pu.bookid,
                                                        0);
                                        BookDownLoadTask task = new BookDownLoadTask(
                                                BookAdapter2.this.mContext, 1);
                                        // From API 11 on, the task is queued on the serial
                                        // executor, so download tasks started here run one after
                                        // another; older versions use plain execute.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                            task.executeOnExecutor(
                                                    BookDownLoadTask.SERIAL_EXECUTOR,
                                                    pu);
                                        } else {
                                            task.execute(pu);
                                        }
                                    }
                                }
                            }
                        }

                    });
            // The long press posts message 100 to turn on delete mode, shows the delete bar and
            // rebinds every row. Returning false leaves the event unconsumed.
            holder.framelayout_bookshelf
                    .setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            Message msg = new Message();
                            msg.what = 100;
                            mHandler.sendMessage(msg);
                            linear_delete.setVisibility(View.VISIBLE);
                            notifyDataSetChanged();
                            return false;
                        }
                    });
        }

        @Override
        public int getItemCount() {
            // Reads the list given at construction, so the adapter must be built with a non-null
            // list.
            return datas.size();
        }

        /**
         * Click listener of each whole tile view; it forwards to the registered
         * MyItemClickListener with "s" only when one has been set.
         */
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, "s");
            }
        }

        public void setOnItemClickListener(MyItemClickListener listener) {
            this.mOnItemClickListener = listener;
        }

        /**
         * Returns null when no row has been bound with this id since this adapter was created.
         */
        public CircleProgressView getPb(String pubId) {
            return pbList.get(pubId);
        }

        public ImageView getActionImg(String bookId) {
            return imgActionList.get(bookId);
        }

        private Book mPub;

        private String readPub;

        /**
         * Names a book id and the Book that replaces that id's row the next time the row is bound.
         */
        public void setReadProgress(String pubid, Book pub) {
            readPub = pubid;
            mPub = pub;
        }
    }

}
