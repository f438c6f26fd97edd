/*
 * Serializable term record, so it can travel inside an Intent extra. Equality compares name, vid
 * and tid and ignores parents and isSelect.
 */
package com.ez08.module.zone.model;

import java.io.Serializable;

public class EzDrupalTerm implements Serializable {

    public String name;
    public String vid;
    public String tid;
    public String[] parents;
    public boolean isSelect = false;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EzDrupalTerm term = (EzDrupalTerm) o;

        // Each check treats two nulls as equal, and null against non-null as different.
        if (name != null ? !name.equals(term.name) : term.name != null) return false;
        if (vid != null ? !vid.equals(term.vid) : term.vid != null) return false;
        return tid != null ? tid.equals(term.tid) : term.tid == null;

    }

}
