/*
 * Represents one video courseware entry as serializable public fields. It holds the Course record
 * with its chapters, classes and stars lists, plus the download, read and selection state fields
 * and status codes that Book also carries. Equality and hashing depend on course.course_id, so the
 * course field needs to be set before instances are compared or placed in hash collections.
 */
package com.evrilix.spaceflight.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 视频课件
 */
public class CourseWareBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final int DOWNLOADING = 0;
    public static final int DOWNLOAD_SUCCESS = 1;
    public static final int DELETED = -1;
    public static final int CONNECT_ERROR = -2;
    public static final int CONTENT_ERROR = -3;

    public static final int PUB_TYPE_VIDEO = 13; //课件
    public int state = DOWNLOADING;

    public ArrayList<Chapters> chapters;
    public ArrayList<Classes> classes;
    public Course course;
    public int learn_duration; //是学习的进度
    public ArrayList<Stars> stars;

    public int mDownloadProgress; //下载进度
    public int mIsRead = 0; //1:已阅读；0:未阅读
    public String mLastReadTime; //阅读时间
    public boolean isSeleted = false; //是否选中，true已选择

    public String isLocal; //是否本地 1：本地  2：云端
    public String mPath;
    public int mOrder = -1; //视频课件的显示
    public String iconPath;
    public int mType;//0  电子书，1视频，2会议，3资讯课件
    public Double mCurrentRate = 0.0; //阅读进度

    //视频课件的分类
    public String cateType;


    /**
     * Compares course.course_id values with String.equals; a null argument or a null id on either
     * side gives false. Both this bean and the argument read the id through course directly, so
     * both need a course set. The argument is cast straight to CourseWareBean.
     */
    @Override
    public boolean equals(Object o) {
        boolean b = false;
        if (o != null) {
            CourseWareBean bookmark = (CourseWareBean) o;
            if (this.course.course_id != null && bookmark.course.course_id != null) {
                b = (this.course.course_id.equals(bookmark.course.course_id));
            }
        }
        return b;
    }

    /**
     * Returns the hash of course_id when present and 0 otherwise. Beans with equal ids therefore
     * hash alike, and every bean lacking a course or id lands in the same bucket.
     */
    @Override
    public int hashCode() {
        return (course != null && course.course_id != null) ? course.course_id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "CourseWareBean [chapters=" + chapters + ", classes=" + classes + ", course=" + course
                + ", learn_duration=" + learn_duration + ", stars=" + stars + ", state=" + state
                + ", mDownloadProgress=" + mDownloadProgress + ", mIsRead=" + mIsRead + ", mLastReadTime="
                + mLastReadTime + ", isSeleted=" + isSeleted + ", isLocal=" + isLocal + ", mPath=" + mPath + ", mOrder="
                + mOrder + ", iconPath=" + iconPath + ", mType=" + mType + ", mCurrentRate=" + mCurrentRate
                + ", cateType=" + cateType + "]";
    }
}
