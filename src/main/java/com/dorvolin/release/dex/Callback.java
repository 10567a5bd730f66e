/*
 * One no-argument, no-result method, so implementations can be passed as lambdas.
 */
package com.dorvolin.release.dex;

public interface Callback {
    public void invoke();
}
