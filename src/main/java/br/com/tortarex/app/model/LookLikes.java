/*
 * Records liked looks as rows that each hold a look id. getLike reports whether any row has the
 * given id, and removeLike deletes every such row.
 */
package br.com.tortarex.app.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "LookLikes")
public class LookLikes extends Model {
    @Column(name = "LookId")
    public long lookId;

    /**
     * Loads all matching rows just to count them, so duplicate likes for the same id still give
     * true.
     */
    public boolean getLike(long LookId) {
        List<LookLikes> lookLikes = new Select().from(LookLikes.class).where("lookId = ?", LookId).execute();
        return lookLikes.size() > 0;
    }

    public void removeLike(long lookId) {
        new Delete().from(LookLikes.class).where("lookId = ?", lookId).execute();
    }
}
