/*
 * Empty class; GuidePresenter creates one but calls nothing on it.
 */
package com.fenmedex.opalyer.weijing.homepager.guide.mvp;

public class GuideModel {
}
