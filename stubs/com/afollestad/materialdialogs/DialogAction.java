// Stand-in for material-dialogs (com.afollestad.material-dialogs:core), which no registry here
// serves: the button kinds of MaterialDialog.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE, NEUTRAL, NEGATIVE
}
