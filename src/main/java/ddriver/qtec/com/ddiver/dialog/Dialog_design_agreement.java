/*
 * Reuses the consent dialog with the design title, the item in KB_URL_ITEM_DESIGN and
 * apw_KB_RequestInfo_1, whose reply replaces that stored item.
 */
package ddriver.qtec.com.ddiver.dialog;

import android.content.Context;

import ddriver.qtec.com.ddiver.http.HttpManager;
import ddriver.qtec.com.ddiver.http.Procedure;
import ddriver.qtec.com.ddiver.manager.DataManager;

/**
 * The insurer's design consent page (가입설계동의, mData.KB_URL_ITEM_DESIGN), confirmed through
 * apw_KB_RequestInfo_1.
 */
public class Dialog_design_agreement extends Dialog_agreement {

    public Dialog_design_agreement(Context context, HttpManager http, DataManager data) {
        super(context, http, "가입설계동의", data.KB_URL_ITEM_DESIGN, Procedure.apw_KB_RequestInfo_1);
    }
}
