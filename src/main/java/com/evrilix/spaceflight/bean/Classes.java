/*
 * Serializable public-field record pairing a train_id and norm_name with an integer content_type
 * code.
 */
package com.evrilix.spaceflight.bean;

import java.io.Serializable;

public class Classes implements Serializable {
    private static final long serialVersionUID = 1L;

    public String train_id;
    public String norm_name;
    public int content_type;//(1: 文件  2: 章节 3：试卷 )
}
