// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: only the members the app calls.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A small ORM over android.database.sqlite, driven by the models' annotations: @Table names the
 * table, @Column renames a field's column, @Id (or a field named id or _id) is the key, which the
 * database numbers unless it is @NoAutoIncrement, and @Transient fields are not stored.
 */
public class DbUtils {
	private final SQLiteDatabase database;
	private final Set<Class<?>> created = new HashSet<Class<?>>();
	private static final Map<Class<?>, TableInfo> TABLES = new HashMap<Class<?>, TableInfo>();

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Every call opens a new DbUtils here, each with its own record of created tables, whereas
	 * xUtils keeps one DbUtils per database name and hands that same instance back.
	 */
	public static DbUtils create(Context context, String dbName) {
		return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
	}

	public void saveOrUpdate(Object entity) throws DbException {
		TableInfo t = table(entity.getClass());
		try {
			Object id = t.id.get(entity);
			if (t.autoIncrement && (id == null || ((Number) id).longValue() == 0)) {
				save(t, entity);
			} else {
				write(t, entity, "INSERT OR REPLACE", true);
			}
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new DbException(e);
		}
	}

	public void saveOrUpdateAll(List<?> entities) throws DbException {
		if (entities == null) {
			return;
		}
		for (Object e : entities) {
			saveOrUpdate(e);
		}
	}

	private void save(TableInfo t, Object entity) throws ReflectiveOperationException {
		boolean withId = !t.autoIncrement;
		write(t, entity, "INSERT", withId);
		if (!withId) {
			Cursor c = database.rawQuery("SELECT last_insert_rowid()", null);
			try {
				c.moveToFirst();
				setValue(t.id, entity, c, 0);
			} finally {
				c.close();
			}
		}
	}

	private void write(TableInfo t, Object entity, String verb, boolean withId)
			throws ReflectiveOperationException {
		StringBuilder cols = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (Map.Entry<String, Field> e : t.columns.entrySet()) {
			if (!withId && e.getValue() == t.id) {
				continue;
			}
			cols.append(cols.length() > 0 ? "," : "").append('"').append(e.getKey()).append('"');
			marks.append(marks.length() > 0 ? "," : "").append('?');
			args.add(toDb(e.getValue().get(entity)));
		}
		database.execSQL(verb + " INTO \"" + t.name + "\" (" + cols + ") VALUES (" + marks + ")",
				args.toArray());
	}

	public void delete(Object entity) throws DbException {
		TableInfo t = table(entity.getClass());
		try {
			delete(entity.getClass(), WhereBuilder.b(t.idColumn, "=", t.id.get(entity)));
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	public void delete(Class<?> type, WhereBuilder where) throws DbException {
		TableInfo t = table(type);
		try {
			database.execSQL("DELETE FROM \"" + t.name + "\"" + (where == null ? "" : " WHERE " + where.toSql()),
					where == null ? new Object[0] : toDb(where.getArgs()));
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> type) throws DbException {
		delete(type, null);
	}

	public <T> T findById(Class<T> type, Object id) throws DbException {
		return findFirst(Selector.from(type).where(table(type).idColumn, "=", id));
	}

	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = findAll(selector.limit(1));
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> T findFirst(Class<T> type, WhereBuilder where) throws DbException {
		List<T> list = findAll(type, where);
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> findAll(Class<T> type, WhereBuilder where) throws DbException {
		Selector s = Selector.from(type);
		if (where != null) {
			s.setWhere(where);
		}
		return findAll(s);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		TableInfo t = table(selector.getEntityType());
		List<T> list = new ArrayList<T>();
		try {
			Cursor c = query("SELECT * FROM \"" + t.name + "\"" + selector.tail(), selector.getWhere());
			try {
				while (c.moveToNext()) {
					Object o = t.type.getDeclaredConstructor().newInstance();
					for (int i = 0; i < c.getColumnCount(); i++) {
						Field f = t.columns.get(c.getColumnName(i));
						if (f != null) {
							setValue(f, o, c, i);
						}
					}
					list.add((T) o);
				}
			} finally {
				c.close();
			}
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new DbException(e);
		}
		return list;
	}

	public long count(Selector selector) throws DbException {
		TableInfo t = table(selector.getEntityType());
		try {
			Cursor c = query("SELECT COUNT(*) FROM (SELECT * FROM \"" + t.name + "\"" + selector.tail() + ")",
					selector.getWhere());
			try {
				c.moveToFirst();
				return c.getLong(0);
			} finally {
				c.close();
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public long count(Class<?> type, WhereBuilder where) throws DbException {
		Selector s = Selector.from(type);
		if (where != null) {
			s.setWhere(where);
		}
		return count(s);
	}

	private Cursor query(String sql, WhereBuilder where) {
		List<Object> args = where == null ? new ArrayList<Object>() : where.getArgs();
		String[] strings = new String[args.size()];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = String.valueOf(toDb(args.get(i)));
		}
		return database.rawQuery(sql, strings);
	}

	private static Object toDb(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1 : 0;
		}
		return value;
	}

	private static Object[] toDb(List<Object> values) {
		Object[] out = new Object[values.size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = toDb(values.get(i));
		}
		return out;
	}

	private static void setValue(Field f, Object o, Cursor c, int i) throws IllegalAccessException {
		Class<?> k = f.getType();
		if (c.isNull(i)) {
			if (!k.isPrimitive()) {
				f.set(o, null);
			}
		} else if (k == int.class || k == Integer.class) {
			f.set(o, c.getInt(i));
		} else if (k == long.class || k == Long.class) {
			f.set(o, c.getLong(i));
		} else if (k == boolean.class || k == Boolean.class) {
			f.set(o, c.getInt(i) != 0);
		} else if (k == double.class || k == Double.class) {
			f.set(o, c.getDouble(i));
		} else if (k == float.class || k == Float.class) {
			f.set(o, c.getFloat(i));
		} else {
			f.set(o, c.getString(i));
		}
	}

	private synchronized TableInfo table(Class<?> type) {
		TableInfo t = TABLES.get(type);
		if (t == null) {
			t = new TableInfo(type);
			TABLES.put(type, t);
		}
		if (created.add(type)) {
			StringBuilder cols = new StringBuilder();
			for (Map.Entry<String, Field> e : t.columns.entrySet()) {
				cols.append(cols.length() > 0 ? ", " : "").append('"').append(e.getKey()).append("\" ")
						.append(sqlType(e.getValue().getType()));
				if (e.getValue() == t.id) {
					cols.append(t.autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
				}
			}
			database.execSQL("CREATE TABLE IF NOT EXISTS \"" + t.name + "\" (" + cols + ")");
		}
		return t;
	}

	private static String sqlType(Class<?> k) {
		if (k == int.class || k == Integer.class || k == long.class || k == Long.class || k == boolean.class
				|| k == Boolean.class) {
			return "INTEGER";
		}
		if (k == double.class || k == Double.class || k == float.class || k == Float.class) {
			return "REAL";
		}
		return "TEXT";
	}

	private static final class TableInfo {
		final Class<?> type;
		final String name;
		final Map<String, Field> columns = new java.util.LinkedHashMap<String, Field>();
		Field id;
		String idColumn;
		boolean autoIncrement;

		TableInfo(Class<?> type) {
			this.type = type;
			Table table = type.getAnnotation(Table.class);
			name = table != null ? table.name() : type.getName().replace('.', '_');
			for (Field f : type.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isAnnotationPresent(Transient.class)) {
					continue;
				}
				f.setAccessible(true);
				Column col = f.getAnnotation(Column.class);
				String column = col != null ? col.column() : f.getName();
				columns.put(column, f);
				if (f.isAnnotationPresent(Id.class) || (id == null && ("id".equals(f.getName()) || "_id".equals(column)))) {
					id = f;
					idColumn = column;
				}
			}
			Class<?> k = id.getType();
			autoIncrement = !id.isAnnotationPresent(NoAutoIncrement.class)
					&& (k == int.class || k == Integer.class || k == long.class || k == Long.class);
		}
	}
}
