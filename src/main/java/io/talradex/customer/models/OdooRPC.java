/*
 * Immutable JSON-RPC request: version, method and id, with Params naming a model, a method, string
 * arguments, an empty Kwargs and a Context.
 */
package io.talradex.customer.models;

public final class OdooRPC {
    public final String jsonrpc;
    public final String method;
    public final Params params;
    public final long id;

    public OdooRPC(String jsonrpc, String method, Params params, long id) {
        this.jsonrpc = jsonrpc;
        this.method = method;
        this.params = params;
        this.id = id;
    }

    public static final class Params {
        public final String model;
        public final String method;
        public final String[] args;
        public final Kwargs kwargs;
        public final Context context;

        public Params(String model, String method, String[] args,
                      Kwargs kwargs, Context context) {
            this.model = model;
            this.method = method;
            this.args = args;
            this.kwargs = kwargs;
            this.context = context;
        }

        public static final class Context {
            public final String lang;
            public final boolean tz;
            public final long uid;

            /**
             * Takes no arguments and assigns constant values, so every Context carries the same
             * lang, tz and uid.
             */
            public Context() {
                lang = "en_US";
                tz = false;
                uid = 14L;
            }
        }

        /**
         * Has no fields.
         */
        public static final class Kwargs {
        }
    }
}
