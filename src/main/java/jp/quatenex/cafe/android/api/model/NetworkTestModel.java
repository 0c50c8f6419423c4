/*
 * Collects the outcome of a connectivity check: the overall link state, the network type, and
 * per-endpoint probes that each hold a status, a duration and a message, with cafe3 made of
 * several probe items. isTestComplete reports whether every part has left UNKNOWN,
 * resolveResultType turns the results into a verdict, and toString renders a multi-line report
 * ending with the screen name given to the constructor. Everything starts UNKNOWN, so callers fill
 * in the parts through the getters and setters before asking for a verdict.
 */
package jp.quatenex.cafe.android.api.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NetworkTestModel implements Serializable {

    private static final long serialVersionUID = 5297831523733144968L;
    private String screenName;
    private BooleanStatus connection;
    private NetworkTypeStatus networkType;
    private BooleanTestModel google;
    private BooleanTestModel naver;
    private BooleanTestModel cafe1;
    private BooleanTestModel cafe2;
    private CafeApiTestModel cafe3;
    private BooleanTestModel pick;

    public enum BooleanStatus {
        UNKNOWN, OK, NG
    }

    public enum NetworkTypeStatus {
        UNKNOWN, WIFI, NONE, MOBILE;
    }

    /**
     * Verdicts returned by resolveResultType.
     */
    public enum ResultType {
        NETWORK_NG, SAFE_FILTERED, OTHER
    }

    /**
     * Every status starts UNKNOWN and cafe3 starts with no items, so isTestComplete stays false
     * until each part has been filled in.
     */
    public NetworkTestModel(String screenName) {
        this.screenName = screenName;
        connection = BooleanStatus.UNKNOWN;
        networkType = NetworkTypeStatus.UNKNOWN;
        google = new BooleanTestModel();
        naver = new BooleanTestModel();
        cafe1 = new BooleanTestModel();
        cafe2 = new BooleanTestModel();
        cafe3 = new CafeApiTestModel();
        pick = new BooleanTestModel();
    }

    /**
     * Result of one probe. Its fields are public and written directly by callers, and toString
     * prints duration in milliseconds.
     */
    public static class BooleanTestModel implements Serializable {
        public BooleanStatus status = BooleanStatus.UNKNOWN;
        public long duration = 0;
        public String message = "";

        public boolean isOK() {
            return status == BooleanStatus.OK;
        }

        public boolean isUnknown() {
            return status == BooleanStatus.UNKNOWN;
        }

        /**
         * Formats as status and duration, adding " / message" only when the message is non-empty;
         * for example "NG / 3000ms / timeout" or "OK / 120ms".
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(status.name()).append(" / ").append(String.valueOf(duration)).append("ms");
            if (!TextUtils.isEmpty(message)) {
                sb.append(" / ").append(message);
            }
            return sb.toString();
        }
    }

    /**
     * Holds the results of several probe steps for one check. Callers add to the list returned by
     * getItems.
     */
    public static class CafeApiTestModel implements Serializable {
        private List<BooleanTestModel> items = new ArrayList<BooleanTestModel>();

        private static final String SUCCESS = "S";
        private static final String FAILURE = "F";

        public CafeApiTestModel() {
        }

        public List<BooleanTestModel> getItems() {
            return items;
        }

        /**
         * Unknown whenever not complete, so an empty list, or any item still UNKNOWN, counts as
         * unknown.
         */
        public boolean isUnknown() {
            return !isComplete();
        }

        public boolean isComplete() {
            if (items == null || items.isEmpty()) {
                return false;
            }
            for (BooleanTestModel item : items) {
                if (item.isUnknown()) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Needs every item to be OK; an empty list therefore returns true here even though
         * isComplete is false for it.
         */
        public boolean isSuccess() {
            for (BooleanTestModel item : items) {
                if (item.isOK() == false) {
                    return false;
                }
            }
            return true;
        }

        /**
         * The first line shows OK or NG from isSuccess, followed by one S or F per item; two OK
         * items and then an NG item give "NG(SSF)". After it comes one line per item between
         * dashed rules.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append((isSuccess()) ? BooleanStatus.OK.name() : BooleanStatus.NG.name());
            sb.append("(");
            for (BooleanTestModel item : items) {
                sb.append((item.isOK()) ? SUCCESS : FAILURE);
            }
            sb.append(")");

            sb.append("\n--------------\n");
            sb.append("Detail :\n");
            for (BooleanTestModel item : items) {
                sb.append(item.toString()).append("\n");
            }
            sb.append("--------------\n");

            return sb.toString();
        }
    }

    public BooleanStatus getConnection() {
        return connection;
    }

    public void setConnection(BooleanStatus connection) {
        this.connection = connection;
    }

    public NetworkTypeStatus getNetworkType() {
		return networkType;
	}

    public void setNetworkType(NetworkTypeStatus networkType) {
		this.networkType = networkType;
    }

    public BooleanTestModel getGoogle() {
        return google;
    }

    public void setGoogle(BooleanTestModel google) {
        this.google = google;
    }

    public BooleanTestModel getNaver() {
        return naver;
    }

    public void setNaver(BooleanTestModel naver) {
        this.naver = naver;
    }

    public BooleanTestModel getCafe1() {
        return cafe1;
    }

    public void setCafe1(BooleanTestModel cafe1) {
        this.cafe1 = cafe1;
    }

    public BooleanTestModel getCafe2() {
        return cafe2;
    }

    public void setCafe2(BooleanTestModel cafe2) {
        this.cafe2 = cafe2;
    }

    public CafeApiTestModel getCafe3() {
        return cafe3;
    }

    public void setCafe3(CafeApiTestModel cafe3) {
        this.cafe3 = cafe3;
    }

    public BooleanTestModel getPick() {
        return pick;
    }

    public void setPick(BooleanTestModel pick) {
        this.pick = pick;
    }

    /**
     * Returns NETWORK_NG whenever the link is not OK. On mobile data, if the google and naver
     * probes succeed but any of cafe1, cafe2 or cafe3 fails, the result is SAFE_FILTERED. Every
     * other case gives OTHER, including Wi-Fi with failing cafe probes; pick is never consulted.
     */
    public ResultType resolveResultType() {
        if (connection != BooleanStatus.OK) {
            return ResultType.NETWORK_NG;
        } else if (networkType == NetworkTypeStatus.MOBILE
                && google.isOK()
				&& naver.isOK()
                && (!cafe1.isOK() || !cafe2.isOK() || !cafe3.isSuccess())) {
            return ResultType.SAFE_FILTERED;
        }
        return ResultType.OTHER;
    }

    /**
     * Requires connection and networkType to be known and every probe to have left UNKNOWN. For
     * cafe3 that means a non-empty list with no UNKNOWN item.
     */
    public boolean isTestComplete() {
        return connection != BooleanStatus.UNKNOWN
				&& networkType != NetworkTypeStatus.UNKNOWN
                && !google.isUnknown()
                && !naver.isUnknown()
                && !cafe1.isUnknown()
                && !cafe2.isUnknown()
                && !cafe3.isUnknown()
                && !pick.isUnknown();
    }

    /**
     * Renders one labelled line per part, using each probe's own toString; cafe3 adds its own
     * multi-line detail block.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[Network Test Result]")
                .append("\nLink state : ").append(connection.name())
				.append("\nData Network : ").append(networkType.name())
                .append("\nGoogle : ").append(google.toString())
                .append("\nNAVER : ").append(naver.toString())
                .append("\nCAFE1 : ").append(cafe1.toString())
                .append("\nCAFE2 : ").append(cafe2.toString())
                .append("\nCAFE3 : ").append(cafe3.toString())
                .append("\nPICK : ").append(pick.toString()).append("\n")
                .append("\nFrom : ").append(screenName).append("\n");
        return sb.toString();
    }
}
