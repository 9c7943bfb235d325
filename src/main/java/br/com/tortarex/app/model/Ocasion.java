package br.com.tortarex.app.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * An occasion tag for photos; OcasionPhoto links it to photos.
 */
@Table(name = "ocasions")
public class Ocasion extends Model {
    @Column(name = "label")
    private String label;

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
