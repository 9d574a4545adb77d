package cn.brilezo.phbj;

//新窗口: 打开 params 里的网址
public class MyWebActivity extends MainActivity {

    @Override
    protected String getUrl() {
        return getIntent().getStringArrayExtra("params")[0];
    }
}
