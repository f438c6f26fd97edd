/*
 * Static helpers for the tag views: a deep copy of term lists, counting and logging of pressed
 * terms, and conversion of chosen term ids into parent and child lists handed back to an
 * EzTagContainer or TagHighLevelView. A term counts as a parent when its parentTermID is "0", and
 * as a child otherwise.
 */
package com.ez08.view.tag;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class TagUtils {
    public static String TAG = TagUtils.class.getSimpleName();

    /**
     * Deep-copies by serializing the list to bytes and reading it back, so the list and every
     * element must be Serializable. On IOException or ClassNotFoundException it returns a new
     * empty list instead of throwing.
     */
    public static <T> List<T> copy (List<T> src){
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(byteOut);
            out.writeObject(src);
            ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            ObjectInputStream in = new ObjectInputStream(byteIn);
            return (List<T>) in.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Returns true when every term has parentTermID "0", that is, when there are no children. An
     * empty list also gives true.
     */
    public static boolean isParentEmpty(List<RemoteTerm> data) {
        boolean isParent = true;
        for (int i = 0; i < data.size(); i++) {
            RemoteTerm term = data.get(i);
            if (!term.parentTermID.equals("0")) {
                isParent = false;
                break;
            }
        }
        return isParent;
    }

    public static void printlnTermsIsPressed(List<ParentTerm> parents, List<ChildTerm> children) {
        for (ParentTerm term : parents) {
            if (term.isPressed) {
                Log.e(TAG, "printlnTermsIsPressed: " + term.viewName);
            }
        }
        for (ChildTerm term : children) {
            if (term.isPressed) {
                Log.e(TAG, "printlnTermsIsPressed: " + term.viewName);
            }
        }
    }

    /**
     * A null list counts as zero. For example, two pressed parents and one pressed child give 3.
     */
    public static int termTotalPressSize(List<ParentTerm> parents, List<ChildTerm> childTerms) {

        int count = 0;
        if (parents != null) {
            for (ParentTerm term : parents) {
                if (term.isPressed) {
                    count++;
                }
            }
        }
        if (childTerms != null) {

            for (ChildTerm term : childTerms) {
                if (term.isPressed) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * tagString must parse as a JSON array. If it doesn't, the exception is printed and
     * setBackTerms is never called. Each element is compared by its toString with every remote
     * termID, so both [67] and ["67"] match "67", and a duplicate id adds the term twice. For
     * example, ["67","92"], where 67 has parent "0" and 92 has parent "67", gives parents [67] and
     * children [92].
     */
    public static void  vids2TermsAndSetView(String tagString, EzTagContainer container) {
        List<ParentTerm> pTerms = new ArrayList<>();
        List<ChildTerm> cTerms = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(tagString);
            for (int i = 0; i < array.length(); i++) {
                String s = array.get(i).toString();
                for (int j = 0; j < container.getRemoteTerms().size(); j++) {
                    RemoteTerm term = container.getRemoteTerms().get(j);
                    if (term.termID.equals(s)) {
                        if (term.parentTermID.equals("0")) {
                            pTerms.add(term.toParent());
                        } else {
                            cTerms.add(term.toChild());
                        }
                    }
                }

            }

            container.setBackTerms(pTerms, cTerms);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same matching as the JSON version, but taking the ids directly, so there is no parse-failure
     * path and setBackTerms is always called.
     */
    public static void vids2TermsAndSetView(String[] vids, TagHighLevelView levelView){
        List<ParentTerm> pTerms = new ArrayList<>();
        List<ChildTerm> cTerms = new ArrayList<>();

        for (int i = 0; i < vids.length; i++) {
            String s = vids[i];
            for (int j = 0; j < levelView.getRemoteTerms().size(); j++) {
                RemoteTerm term = levelView.getRemoteTerms().get(j);
                if (term.termID.equals(s)) {
                    if (term.parentTermID.equals("0")) {
                        pTerms.add(term.toParent());
                    } else {
                        cTerms.add(term.toChild());
                    }
                }
            }

        }

        levelView.setBackTerms(pTerms, cTerms);

    }
}
