package com.rd.veuisdk.model;

/**
 * 一个动效字幕(AE文字模板)，动效字幕分类列表(TextMediaList)的一项；调用方尚未读取它的任何内容
 */
public class AETextMediaInfo {
}
