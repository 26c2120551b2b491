/*
 * Abstract factory for the three request builders: GET, plain POST and encrypted POST.
 */
package com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp.WebFac;

/**
 * Describe:抽象工厂类
 */
public abstract  class AbsractWebFactory {
    public abstract OrgWebGet createGet();
    public abstract OrgWebPost createPost();
    public abstract OrgWebPostEncrypt createPostEncrypt();

}
