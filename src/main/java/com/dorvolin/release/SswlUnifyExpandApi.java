/*
 * Exposes identity-card verification through a lazily created singleton whose concrete type is
 * SswlUnifyExpandApiImpl. Double-checked locking on a volatile field yields one instance across
 * threads.
 */
package com.dorvolin.release;

import android.app.Activity;

import com.dorvolin.release.callback.IVerifyIdCardCallback;

/**
 * 扩展能力接口
 */
public abstract class SswlUnifyExpandApi {
    private volatile static SswlUnifyExpandApi single;

    public static SswlUnifyExpandApi getInstance(){
        if (single == null) {
            synchronized (SswlUnifyExpandApi.class) {
                if (single == null) {
                    single = new SswlUnifyExpandApiImpl();
                }
            }
        }
        return single;
    }

    protected SswlUnifyExpandApi() {

    }

    /**
     * 查询是否实名认证
     */
    abstract public boolean verifyIdCard(Activity activity, IVerifyIdCardCallback callback);
}
