package com.bridetra.unrayo.response.model;

/**
 * 某用户发布的话题（my_topic_list 的一行），字段同 BarUser。
 */
public class MyTopicItem extends BarUser {
}
