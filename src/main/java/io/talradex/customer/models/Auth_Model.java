/*
 * Immutable JSON-RPC reply carrying a login result: the envelope's jsonrpc version and id, then a
 * Result with username, uid, database name, company id and session id, and a User_context with
 * language, a boolean tz and uid. The constructor takes id before result, unlike the order in
 * which the fields are declared.
 */
package io.talradex.customer.models;

public final class Auth_Model {
    public final String jsonrpc;
    public final Result result;
    public final long id;

    public Auth_Model(String jsonrpc, long id, Result result) {
        this.jsonrpc = jsonrpc;
        this.id = id;
        this.result = result;
    }

    public static final class Result {
        public final String username;
        public final User_context user_context;
        public final long uid;
        public final String db;
        public final long company_id;
        public final String session_id;

        public Result(String username, User_context user_context, long uid,
                      String db, long company_id, String session_id) {
            this.username = username;
            this.user_context = user_context;
            this.uid = uid;
            this.db = db;
            this.company_id = company_id;
            this.session_id = session_id;
        }

        public static final class User_context {
            public final String lang;
            /**
             * tz is a boolean here, the same as in OdooRPC.Params.Context.
             */
            public final boolean tz;
            public final long uid;

            public User_context(String lang, boolean tz, long uid) {
                this.lang = lang;
                this.tz = tz;
                this.uid = uid;
            }
        }
    }
}
