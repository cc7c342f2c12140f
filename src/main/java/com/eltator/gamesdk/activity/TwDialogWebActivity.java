package com.eltator.gamesdk.activity;

/**
 * 弹窗样式的网页 (清单中使用对话框主题)
 */
public class TwDialogWebActivity extends TwCommonWebActivity {
}
