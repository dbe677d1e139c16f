package com.lormetor.unicorn.paintbynumber.activity;

/**
 * PLACEHOLDER (being written for issue 3).
 */
public class PathActivity extends BaseActivity {
    @Override
    protected void initLayout() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvents() {
    }

    public void selectIndex(int index) {
    }

    public void onPathLoaded() {
    }
}
