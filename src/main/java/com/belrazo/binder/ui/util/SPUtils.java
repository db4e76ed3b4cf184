/*
 * Stores and reads loose values in one private SharedPreferences file, FILE_NAME, choosing the
 * typed setter or getter from the runtime type of the value or of the default. Each write opens an
 * editor, changes it and finishes through EditorCompat.applyOrCommit. That method calls apply() by
 * reflection when Editor has it and commit() otherwise.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/***
 *  SharedPreference Utils
 */
public class SPUtils {

	public static final String FILE_NAME = "belrazo_share_data";

	/**
	 *  存储 Put data
	 */
	public static void put(Context context, String key, Object object) {
		// Types other than String, Integer, Boolean, Float and Long are stored as their toString
		// text: put(ctx, "k", 3.5) stores the string "3.5", which reads back only with a String
		// default. A null object reaches the else branch and throws NullPointerException.
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			editor.putString(key, object.toString());
		}

		EditorCompat.applyOrCommit(editor);
	}

	/**
	 * 获取存储的数据 Take data
	 */
	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);

		// A null default, or one of an unsupported type, returns null without reading. If the
		// stored value has another type, SharedPreferences throws ClassCastException; for example,
		// an int read with a String default throws.
		if (defaultObject instanceof String) {
			return sp.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		} else {
			return null;
		}
	}

	public static void remove(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(key);
		EditorCompat.applyOrCommit(editor);
	}

	/**
	 * 清除所有数据
	 */
	public static void clear(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		EditorCompat.applyOrCommit(editor);
	}

	/**
	 * 查询某个key是否存在
	 */
	public static boolean contains(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.contains(key);
	}

	/**
	 * 返回所有的键值对
	 */
	public static Map<String, ?> getAll(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getAll();
	}

	/**
	 *  Uses Editor.apply() when available, otherwise falls back to commit()
	 */
	private static class EditorCompat {

		/**
		 * Looked up once in the static initializer below, and null when Editor has no apply().
		 */
		private static final Method APPLY_METHOD;

		private static Method findApplyMethod() {
			try {
				Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
				return cls.getMethod("apply");
			} catch (NoSuchMethodException unused) {
				return null;
			}
		}

		/**
		 * If the reflective call fails with any of the caught exceptions, control falls through,
		 * and the edit is still written through commit().
		 */
		public static void applyOrCommit(SharedPreferences.Editor editor) {
			try {
				if (APPLY_METHOD != null) {
					APPLY_METHOD.invoke(editor);
					return;
				}
			}catch (IllegalArgumentException e) {
				// fall back to commit()
			} catch (IllegalAccessException e) {
				// fall back to commit()
			} catch (InvocationTargetException e) {
				// fall back to commit()
			}
			editor.commit();
		}

		static {
			APPLY_METHOD = findApplyMethod();
		}
	}

}
