/*
 * Lists the Ocasion objects linked to one photo. It reads the OcasionPhoto join rows whose photo
 * column equals the given id and takes each row's ocasion reference.
 */
package br.com.tortarex.app.dao;

import br.com.tortarex.app.model.Ocasion;
import br.com.tortarex.app.model.OcasionPhoto;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

public class OcasionDAO {
    /**
     * Keeps the query's order and any duplicate links, and returns an empty list when no link
     * matches.
     */
    public List<Ocasion> listar(long idPhoto) {
        List<OcasionPhoto> ocasionsPhoto = new Select().from(OcasionPhoto.class).where("photo = ?", idPhoto).execute();
        List<Ocasion> ocasions = new ArrayList<>();
        for (OcasionPhoto ocasionPhoto : ocasionsPhoto) {
            ocasions.add(ocasionPhoto.ocasion);
        }
        return ocasions;
    }
}
