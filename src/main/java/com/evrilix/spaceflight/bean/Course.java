/*
 * Carries one course's descriptive data as public serializable fields with no accessors. Every
 * value except the int is_common is a String, counts and durations included. CourseWareBean takes
 * course_id from this record for its own equality.
 */
package com.evrilix.spaceflight.bean;

import java.io.Serializable;

public class Course implements Serializable {
    private static final long serialVersionUID = 1L;

    public String author;
    public String category_name;
    public String click_count;
    public String course_id;
    public String course_img;
    public String course_introduction;
    public String course_title;
    public String create_date;
    public String create_unit;
    public String duration; //整门课程视频完成进度
    public int is_common; //( 0 : 内部 1 : 外部)

    /**
     * Prints all eleven fields in declaration order, with nulls shown as the text null.
     */
    @Override
    public String toString() {
        return "Course [author=" + author + ", category_name=" + category_name + ", click_count=" + click_count
                + ", course_id=" + course_id + ", course_img=" + course_img + ", course_introduction="
                + course_introduction + ", course_title=" + course_title + ", create_date=" + create_date
                + ", create_unit=" + create_unit + ", duration=" + duration + ", is_common=" + is_common + "]";
    }
}
