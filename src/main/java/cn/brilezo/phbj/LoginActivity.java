/*
 * Login screen that adds nothing to the Init base activity; onCreate only calls super.
 */
package cn.brilezo.phbj;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.solveza.android.xframe.Init;

public class LoginActivity extends Init {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
