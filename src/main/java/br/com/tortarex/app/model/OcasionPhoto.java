/*
 * Links one Ocasion to one Photo as a join row, so a photo can have several ocasions.
 */
package br.com.tortarex.app.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "ocasions_photos")
public class OcasionPhoto extends Model {
    @Column(name = "ocasion")
    public Ocasion ocasion;
    @Column(name = "photo")
    public Photo photo;
}
