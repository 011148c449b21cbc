package com.evrilix.spaceflight.bean;

/**
 * One answer of a question's detail; filled by fastjson from the answer list.
 * No member is read yet.
 */
public class QueAnsBean {
}
