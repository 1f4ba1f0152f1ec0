package com.rd.veuisdk.model;

import com.rd.veuisdk.utils.EditConfigImp;

/**
 * 保存的短视频(草稿)的编辑设置，可由{@link EditConfigImp#loadFrom(ShortVideoInfoImp)}还原
 */
public class ShortVideoInfoImp extends EditConfigImp {
}
