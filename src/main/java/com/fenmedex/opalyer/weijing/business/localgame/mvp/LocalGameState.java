/*
 * Declares an empty class; LocalGamePresenter creates an instance in its constructor.
 */
package com.fenmedex.opalyer.weijing.business.localgame.mvp;

public class LocalGameState {
}
