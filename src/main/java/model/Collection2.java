/*
 * Serializable holder of Credit items and Label labels; the constructor starts both lists empty
 * rather than null.
 */
package model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Collection2 implements Serializable {
    public List<Credit> items;
    public List<Label> labels;

    public Collection2() {
        items = new ArrayList<>();
        labels = new ArrayList<>();
    }
}
