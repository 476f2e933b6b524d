// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: only the members the app calls.
package com.lidroid.xutils.db.sqlite;

/** SELECT over one model class, built from where/and/or, orderBy, limit and offset. */
public class Selector {
	private final Class<?> type;
	private WhereBuilder where;
	private final StringBuilder orderBy = new StringBuilder();
	private int limit = -1;
	private int offset = 0;

	private Selector(Class<?> type) {
		this.type = type;
	}

	public static Selector from(Class<?> type) {
		return new Selector(type);
	}

	public Class<?> getEntityType() {
		return type;
	}

	public Selector where(String column, String op, Object value) {
		where = WhereBuilder.b(column, op, value);
		return this;
	}

	public Selector and(String column, String op, Object value) {
		where = where == null ? WhereBuilder.b(column, op, value) : where.and(column, op, value);
		return this;
	}

	public Selector orderBy(String column) {
		return orderBy(column, false);
	}

	public Selector orderBy(String column, boolean desc) {
		orderBy.append(orderBy.length() > 0 ? ", " : "").append('"').append(column).append('"')
				.append(desc ? " DESC" : " ASC");
		return this;
	}

	public Selector limit(int limit) {
		this.limit = limit;
		return this;
	}

	public Selector offset(int offset) {
		this.offset = offset;
		return this;
	}

	public void setWhere(WhereBuilder where) {
		this.where = where;
	}

	public WhereBuilder getWhere() {
		return where;
	}

	/** The part after the table name: WHERE, ORDER BY, LIMIT and OFFSET. */
	public String tail() {
		StringBuilder sb = new StringBuilder();
		if (where != null && where.toSql().length() > 0) {
			sb.append(" WHERE ").append(where.toSql());
		}
		if (orderBy.length() > 0) {
			sb.append(" ORDER BY ").append(orderBy);
		}
		if (limit >= 0 || offset > 0) {
			sb.append(" LIMIT ").append(limit).append(" OFFSET ").append(offset);
		}
		return sb.toString();
	}
}
