/*
 * Immutable holder for a reply laid out as jsonrpc, id and result, where result carries a
 * session_id, a db name and four nested values. Every field is final and set once through a
 * constructor.
 */
package io.talradex.customer.models;

public final class Session_Model {

	public final Result result;

	public final String jsonrpc;

	public final long id;

	public Session_Model(String jsonrpc, long id, Result result) {
		this.jsonrpc = jsonrpc;
		this.id = id;
		this.result = result;
	}

	public static final class Result {

		public final Company_id company_id;

		public final String db;

		public final Username username;

		public final Uid uid;

		public final User_context user_context;

		public final String session_id;

		public Result(Username username, User_context user_context, Uid uid, String db, Company_id company_id, String session_id) {
			this.username = username;
			this.user_context = user_context;
			this.uid = uid;
			this.db = db;
			this.company_id = company_id;
			this.session_id = session_id;
		}

		/**
		 * Company_id, Uid, User_context and Username declare no members, so their instances carry
		 * no data beyond being present or null.
		 */
		public static final class Company_id {
		}

		public static final class Uid {
		}

		public static final class User_context {
		}

		public static final class Username {
		}
	}
}
