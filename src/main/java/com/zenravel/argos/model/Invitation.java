/*
 * Models a sharing invitation with its status, type, dates, target installation, shared areas and
 * permission flags. The wrapped area list from the server is unwrapped into plain Area objects on
 * first request and kept in areasReal, which setAreas can replace. Status text is resolved through
 * Android string resources.
 */
package com.zenravel.argos.model;

import android.content.Context;

import com.zenravel.argos.model.id.AreaId;
import com.zenravel.argos.util.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class encapsulates a invitation to share.
 */
@SuppressWarnings("unused")
public class Invitation implements Serializable {

    public static final String STATUS_PENDING = "pending";
    public static final String STATUS_ACCEPTED = "accepted";
    public static final String STATUS_REJECTED = "rejected";

    public static final String TYPE_SENT = "sent";
    public static final String TYPE_RECEIVED = "received";

    public String Accepted;

    public List<AreaInvitation> Areas;

    public String Email;

    public String Installation;

    public String Keyfob;

    public String Rejected;

    public String Sent;

    public String Status;

    public Subscriber Subscriber;

    public String Type;

    public String _id;

    public boolean allowZones, allowOutputs, allowEvents, allowPictures;

    // temporal storage for convenience
    private volatile List<Area> areasReal;

    /**
     * Once areasReal is set, later changes to Areas are not seen; a null Areas with no cached list
     * returns null.
     */
    public List<Area> getAreas() {
        if (areasReal != null) {
            return areasReal;
        }
        if (this.Areas == null) {
            return null;
        }

        List<Area> aRes = new ArrayList<>();
        for (AreaInvitation inv : this.Areas) {
            aRes.add(inv.Area);
        }
        areasReal = aRes;
        return areasReal;
    }

    public void setAreas(List<Area> areaList) {
        areasReal = areaList;
    }

    /**
     * Builds a fresh list on each call from the wrapped areas, not from areasReal, so areas given
     * to setAreas are not reflected here.
     */
    public List<AreaId> getAreasIds() {
        List<AreaId> res = new ArrayList<>();
        for (AreaInvitation inv : this.Areas) {
            res.add(new AreaId(inv.Area._id));
        }
        return res;
    }

    public String getStatusString(Context context) {
        return getLocalizedString(context, this.Status);
    }

    /**
     * Hyphens become underscores, and the result is looked up as a string resource named "api_"
     * plus that value; e.g. "pending" looks up "api_pending". When no resource exists the
     * identifier is 0 and the underscored value itself is returned.
     */
    private String getLocalizedString(Context context, String constant) {
        String field = constant.replace("-", "_");
        int id = context.getResources().getIdentifier("api_" + field, "string", context.getPackageName());
        if (id > 0) {
            return context.getString(id);
        } else {
            return field;
        }
    }

    public String getFormattedSentDate() {
        return DateUtils.convertDateApiToUserFormat(this.Sent);
    }

    public class AreaInvitation implements Serializable {

        public Area Area;

        public String _id;
    }
}
