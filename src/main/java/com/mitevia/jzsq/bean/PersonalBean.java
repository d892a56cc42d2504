package com.mitevia.jzsq.bean;

/**
 * One entry of the "Citys" list that PersonalUtil.getCity parses; the entries carry no fields
 * that the app reads.
 */
public class PersonalBean {
}
