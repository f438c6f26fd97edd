/*
 * Serializable record of one taxonomy term: its own id and name, its vocabulary, an optional
 * parent, a selection flag for lists, and a raw fold-tag colour that may arrive as either a list
 * or a string.
 */
package com.ez08.module.qz17.model;

import android.graphics.Color;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class EzDrupalTerm implements Serializable {
    public Object field_foldtag_color;
    public String parentTermID;
    public String parentTermName;
    public String termID;
    public String termName;
    public String vocabularyID;
    public String vocabularyName;

    public boolean isSelect = false;

    /**
     * Returns true whenever parentTermName is non-null, even if it is empty; a null argument
     * throws NullPointerException.
     */
    public static boolean isThreeLevel(EzDrupalTerm m) {
        return !(m.parentTermName == null);
    }

    /**
     * Compares every data field, with two nulls counting as equal, but leaves out isSelect, so a
     * selected copy and an unselected copy of one term are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EzDrupalTerm term = (EzDrupalTerm) o;

        if (field_foldtag_color != null ? !field_foldtag_color.equals(term.field_foldtag_color) : term.field_foldtag_color != null)
            return false;
        if (termName != null ? !termName.equals(term.termName) : term.termName != null)
            return false;
        if (termID != null ? !termID.equals(term.termID) : term.termID != null) return false;
        if (vocabularyID != null ? !vocabularyID.equals(term.vocabularyID) : term.vocabularyID != null)
            return false;
        if (parentTermID != null ? !parentTermID.equals(term.parentTermID) : term.parentTermID != null)
            return false;
        if (parentTermName != null ? !parentTermName.equals(term.parentTermName) : term.parentTermName != null)
            return false;
        return vocabularyName != null ? vocabularyName.equals(term.vocabularyName) : term.vocabularyName == null;

    }

    /**
     * A List value, a null string or an empty string gives 0; otherwise a "0x" prefix becomes "#"
     * before Color.parseColor, so "0xFF0000" is parsed as "#FF0000".
     */
    public int getTagColor() {
        String colorStr = field_foldtag_color instanceof List ? null : (String) field_foldtag_color;
        return TextUtils.isEmpty(colorStr) ? 0 : Color.parseColor(colorStr.replace("0x", "#"));
    }

}
