/*
 * Returns a new builder on every call, so URL, parameters and timeouts set on one request never
 * carry over to another.
 */
package com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp.WebFac;

/**
 * Describe:默认的Http 模式
 */
public class DefaultHttp extends AbsractWebFactory{
    @Override
    public OrgWebGet createGet() {
        return new OrgWebGet();
    }

    @Override
    public OrgWebPost createPost() {
        return new OrgWebPost();
    }

    @Override
    public OrgWebPostEncrypt createPostEncrypt() {
        return new OrgWebPostEncrypt();
    }
}
