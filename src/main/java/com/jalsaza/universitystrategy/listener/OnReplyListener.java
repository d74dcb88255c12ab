/*
 * Passes the reply model whose reply action was clicked.
 */
package com.jalsaza.universitystrategy.listener;

import com.jalsaza.universitystrategy.model.interfaceModel.CommPostReplylModel;

public interface OnReplyListener {

    public void onReplyClick(CommPostReplylModel model);

}
