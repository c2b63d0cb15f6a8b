/*
 * Builds model objects from database cursor rows and turns model objects back into ContentValues
 * and projections, using reflection instead of per-class mapping code. convertFromCursor creates
 * an instance and fills its fields from the current row, walking up the class chain.
 * convertToContentValues and generateProjection read the column-name constants declared on a
 * nested "Columns" type and the interfaces it extends. Member names and column names are matched
 * by convertMemberNameToColumnName and convertColumnNameToMemberName, whose results are kept in
 * two static maps that both directions read and write. getNextNegativeId hands out ids below the
 * lowest id a provider holds.
 */
package com.pelvatix.visual411.FiOS.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.pelvatix.android.framework.util.ArrayUtils;
import com.pelvatix.android.framework.util.StringUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ModelUtils {
    private static final String LOG_TAG = ModelUtils.class.getSimpleName();

    /**
     * Cache of field name to column name, shared by every model class, so the key is the bare
     * field name with no class. Both conversion directions fill it, and nothing ever removes an
     * entry.
     */
    private static Map<String, String> sMemberNameColumnNameMaps = new HashMap<String, String>();
    /**
     * Reverse cache of column name to field name. updateMemberVariables only adds a column that is
     * not already present, so the first field seen for a column keeps the mapping.
     */
    private static Map<String, String> sColumnNameMemberNameMaps = new HashMap<String, String>();

    /**
     * Needs a public no-argument constructor and fills the new object from the row the cursor is
     * positioned on. The caller must move the cursor to a row first, because this method never
     * moves it.
     */
    public static <T> T convertFromCursor(Cursor cursor, Class<T> clazz) {
        Constructor<T> constructor = null;
        try {
            // getConstructor only finds public constructors, so a class whose only no-argument
            // constructor is private or protected also ends up here.
            constructor = clazz.getConstructor();
        } catch (NoSuchMethodException e) {
            Log.e(LOG_TAG, "Cannot get constructor without any parametere.", e);
            throw new RuntimeException("Cannot get constructor without any parametere.", e);
        }

        T instance = null;
        if (constructor != null) {
            try {
                // Any failure while constructing, including an exception thrown by the constructor
                // itself, is logged and rethrown unchecked.
                instance = constructor.newInstance();
            } catch (Exception e) {
                Log.e(LOG_TAG, "Cannot initialize.", e);
                throw new RuntimeException("Cannot initialize.", e);
            }
        }

        // Initialize member variable.
        updateMemberVariables(instance, cursor, clazz);

        return instance;
    }

    /**
     * Copies each declared field of one class level from the matching cursor column, converting
     * the cursor's storage type to the field's type, and then recurses into the superclass. The
     * same instance is filled at every level.
     */
    private static <T> void updateMemberVariables(T instance, Cursor cursor, Class<?> clazz) {
        // getDeclaredFields returns private and static fields of this class only, never inherited
        // ones. The recursion at the end of this method covers the parent classes.
        Field[] fields = clazz.getDeclaredFields();

        for (Field field : fields) {
            // Remembers whether the field was already accessible, so the flag can be put back
            // after the value is written.
            boolean preAccessible = field.isAccessible();
            if (!preAccessible) {
                field.setAccessible(true);
            }

            String columnName = null;
            // Example: field "id" maps to column "_id", and field "name" maps to column "name".
            // The result is cached under the field name.
            if (sMemberNameColumnNameMaps.containsKey(field.getName())) {
                columnName = sMemberNameColumnNameMaps.get(field.getName());
            } else {
                columnName = convertMemberNameToColumnName(field.getName());

                // Save a result to cache.
                sMemberNameColumnNameMaps.put(field.getName(), columnName);
            }

            // Seeds the reverse map here as well, so a later convertToContentValues can find the
            // field name for this column without converting it again.
            if (!sColumnNameMemberNameMaps.containsKey(columnName)) {
                // Save a result to cache.
                sColumnNameMemberNameMaps.put(columnName, field.getName());
            }

            // getColumnIndex returns -1 when the cursor has no such column. In that case the field
            // is left with the value the constructor gave it.
            int columnIndex = cursor.getColumnIndex(columnName);
            if (columnIndex >= 0) {
                int type = cursor.getType(columnIndex);

                // Get value from cursor.
                Object value = null;
                // SQLite storage types arrive as Double, Long, String or null. The branches below
                // convert only from these boxed forms.
                switch (type) {
                case Cursor.FIELD_TYPE_NULL:
                    value = null;
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    value = cursor.getDouble(columnIndex);
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    value = cursor.getLong(columnIndex);
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    value = cursor.getString(columnIndex);
                    break;
                // A BLOB column, or any other type, is not caught by the setter's try block, so
                // this exception reaches the caller without being logged.
                default:
                    throw new IllegalArgumentException("Database type (" + type + ") has not been supported.");
                }

                try {
                    // Writing null into a primitive field makes Field.set throw
                    // IllegalArgumentException, which is logged and rethrown by the
                    // RuntimeException handler below.
                    if (value == null) {
                        field.set(instance, null);
                    } else {
                        // Enum fields only accept text columns. A number stored for an enum stops
                        // the whole conversion here.
                        if (field.getType().isEnum()) {
                            // Check value type.
                            if (!(value instanceof String)) {
                                throw new IllegalArgumentException("Only String can be converted to Enum type.");
                            }

                            // Set enum value from string field value.
                            setEnumField(instance, field, (String) value);
                        } else if (field.getType().getName().equals(Date.class.getName())) {
                            // The integer column is read as epoch milliseconds. A text column for
                            // a Date field fails the Long cast and is rethrown.
                            field.set(instance, new Date((Long) value));
                        } else if (field.getType().getName().equals(int.class.getName())
                                || field.getType().getName().equals(Integer.class.getName())) {
                            // Integer
                            field.set(instance, (int) ((Long) value).longValue());
                        } else if (field.getType().getName().equals(boolean.class.getName())
                                || field.getType().getName().equals(Boolean.class.getName())) {
                            // Boolean
                            field.set(instance, ((Long) value > 0));
                        } else if (field.getType().getName().equals(float.class.getName())
                                || field.getType().getName().equals(Float.class.getName())) {
                            // Float
                            field.set(instance, (float) ((Double) value).doubleValue());
                        } else {
                            // Any other type takes the boxed value as read. Field.set unboxes it,
                            // and also widens it where Java allows, such as a Long into a long or
                            // double field.
                            field.set(instance, value);
                        }
                    }
                } catch (IllegalAccessException e) {
                    // An access failure is logged and skipped, so the field keeps its prior value
                    // and the loop continues with the next field.
                    Log.e(LOG_TAG, "Cannot set member variable. (" + field.getName() + ")", e);
                } catch (RuntimeException e) {
                    // Cast and conversion failures are logged with the field name and then
                    // rethrown, which ends the whole conversion.
                    Log.e(LOG_TAG, "Cannot set member variable. (" + field.getName() + ")", e);
                    throw e;
                }
            }

            // Restore.
            if (!preAccessible) {
                // Puts back the accessibility flag saved before the value was written.
                field.setAccessible(false);
            }
        }

        // Update member variables of parent class.
        if (clazz.getSuperclass() != null && clazz.getSuperclass() != Object.class) {
            // Superclass fields are filled after subclass fields, and the walk stops before
            // Object. A superclass field with the same name as a subclass field reads the same
            // column.
            updateMemberVariables(instance, cursor, clazz.getSuperclass());
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static <T> void setEnumField(T instance, Field field, String value)
            throws IllegalAccessException, IllegalArgumentException {
        String typeName = field.getType().getName();

        throw new IllegalArgumentException("Does not support enum: " + typeName);
    }

    /**
     * Builds ContentValues from the instance's fields, driven by the String constants on the
     * class's nested type named "Columns". When isCreation is false, "_id" is left out, so an
     * update does not write the key column.
     */
    public static <T> ContentValues convertToContentValues(T instance, Class<T> clazz, boolean isCreation) {
        Class<?> columnClazz = null;
        // getDeclaredClasses lists the member classes and interfaces declared directly on this
        // class. Only one of them can carry the simple name "Columns".
        for (Class<?> clz : clazz.getDeclaredClasses()) {
            if (clz.getSimpleName().equals("Columns")) {
                columnClazz = clz;
            }
        }

        ContentValues values = new ContentValues();
        // Without a Columns type, an empty ContentValues is returned instead of null.
        if (columnClazz != null) {
            updateContentValues(values, instance, clazz, columnClazz, isCreation);
        }

        return values;
    }

    /**
     * Recurses into the interfaces extended by columnClazz before reading its own constants, so
     * inherited columns such as "_id" are put first. A later put with the same column name
     * overwrites the earlier value. instanceClazz stays the same at every level.
     */
    private static <T> void updateContentValues(ContentValues values, T instance, Class<T> instanceClazz, Class<?> columnClazz,
            boolean isCreation) {
        Class<?>[] interfaces = columnClazz.getInterfaces();
        if (interfaces != null && interfaces.length > 0) {
            for (int i = 0; i < interfaces.length; i++) {
                updateContentValues(values, instance, instanceClazz, interfaces[i], isCreation);
            }
        }

        for (Field columnField : columnClazz.getDeclaredFields()) {
            String columnName = null;
            try {
                // For static constants the instance argument is ignored. A constant that is not a
                // String, or that cannot be read, is logged and leaves columnName null, so it is
                // skipped below.
                columnName = (String) columnField.get(instance);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Cannot get columnName.", e);
            }

            // Lets the id through only on creation. On update, the row id is left out of the
            // values.
            if (!isCreation && BaseColumns._ID.equals(columnName)) {
                continue;
            }

            // "_count" names a row count, not a model field, so it is never written.
            if (BaseColumns._COUNT.equals(columnName)) {
                continue;
            }

            if (columnName == null) {
                continue;
            }

            String memberName = null;
            // Reverse of the lookup in updateMemberVariables. For example, column "_id" gives
            // field "id", and any other column name is used unchanged as the field name.
            if (sColumnNameMemberNameMaps.containsKey(columnName)) {
                memberName = sColumnNameMemberNameMaps.get(columnName);
            } else {
                memberName = convertColumnNameToMemberName(columnName);

                // Save member to cache.
                sColumnNameMemberNameMaps.put(columnName, memberName);
            }

            if (!sMemberNameColumnNameMaps.containsKey(memberName)) {
                // Save member to cache.
                sMemberNameColumnNameMaps.put(memberName, columnName);
            }

            Field field = null;
            try {
                // Searches only this class and its direct superclass. A field declared two or more
                // levels up is logged as missing, and its column is left out.
                field = instanceClazz.getDeclaredField(memberName);
            } catch (NoSuchFieldException e) {
                try {
                    field = instanceClazz.getSuperclass().getDeclaredField(memberName);
                } catch (NoSuchFieldException e1) {
                    Log.e(LOG_TAG, "Cannot get field of '" + memberName + "'.", e1);
                }
            }

            if (field != null) {
                boolean preAccesible = field.isAccessible();
                if (!preAccesible) {
                    field.setAccessible(true);
                }

                // The enum's toString() is stored, which is its constant name unless the enum
                // overrides toString.
                if (field.getType().isEnum()) {
                    // Get enum value.
                    try {
                        Enum<?> enumValue = (Enum<?>) field.get(instance);
                        if (enumValue == null) {
                            values.put(columnName, (String) null);
                        } else {
                            values.put(columnName, enumValue.toString());
                        }
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Cannot get enum value.", e);
                    }
                } else if (field.getType().getName().equals(Date.class.getName())) {
                    try {
                        // Stored as epoch milliseconds, the same form updateMemberVariables reads
                        // back into a Date.
                        Date dateValue = (Date) field.get(instance);
                        if (dateValue == null) {
                            values.put(columnName, (Long) null);
                        } else {
                            values.put(columnName, dateValue.getTime());
                        }
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Cannot get Date value.", e);
                    }
                } else if (field.getType().getName().equals(boolean.class.getName())) {
                    // boolean
                    try {
                        // Stored as 1 or 0, which updateMemberVariables reads back as true or
                        // false by checking whether the value is above zero.
                        values.put(columnName, (field.getBoolean(instance) ? 1 : 0));
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Cannot get boolean value.", e);
                    }
                } else if (field.getType().getName().equals(Boolean.class.getName())) {
                    // Boolean
                    try {
                        Boolean value = (Boolean) field.get(instance);
                        if (value == null) {
                            values.put(columnName, (Integer) null);
                        } else {
                            values.put(columnName, (value ? 1 : 0));
                        }
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Cannot get Boolean value.", e);
                    }
                } else if (field.getType().getName().equals(int.class.getName())) {
                    // int
                    try {
                        values.put(columnName, field.getInt(instance));
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Cannot get int value.", e);
                    }
                } else if (field.getType().getName().equals(byte.class.getName())) {
                    // byte
                    try {
                        values.put(columnName, field.getByte(instance));
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Cannot get byte value.", e);
                    }
                } else if (field.getType().getName().equals(double.class.getName())) {
                    // double
                    try {
                        values.put(columnName, field.getDouble(instance));
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Cannot get double value.", e);
                    }
                } else if (field.getType().getName().equals(float.class.getName())) {
                    // float
                    try {
                        values.put(columnName, field.getFloat(instance));
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Cannot get float value.", e);
                    }
                } else if (field.getType().getName().equals(long.class.getName())) {
                    // long
                    try {
                        values.put(columnName, field.getLong(instance));
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Cannot get long value.", e);
                    }
                } else if (field.getType().getName().equals(short.class.getName())) {
                    // short
                    try {
                        values.put(columnName, field.getShort(instance));
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Cannot get short value.", e);
                    }
                } else if (field.getType().getName().equals(char.class.getName())) {
                    // char
                    try {
                        // A char is stored as a one-character string.
                        values.put(columnName, "" + field.getChar(instance));
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Cannot get char value.", e);
                    }
                } else if (field.getType().getName().equals(Integer.class.getName())) {
                    // Integer
                    try {
                        // Null boxed values are put with a typed null, which picks the
                        // ContentValues.put overload and stores SQL NULL for the column.
                        Integer value = (Integer) field.get(instance);
                        if (value == null) {
                            values.put(columnName, (Integer) null);
                        } else {
                            values.put(columnName, value);
                        }
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Cannot get Integer value.", e);
                    }
                } else if (field.getType().getName().equals(Byte.class.getName())) {
                    // Byte
                    try {
                        Byte value = (Byte) field.get(instance);
                        if (value == null) {
                            values.put(columnName, (Byte) null);
                        } else {
                            values.put(columnName, value);
                        }
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Cannot get Byte value.", e);
                    }
                } else if (field.getType().getName().equals(Double.class.getName())) {
                    // Double
                    try {
                        Double value = (Double) field.get(instance);
                        if (value == null) {
                            values.put(columnName, (Double) null);
                        } else {
                            values.put(columnName, value);
                        }
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Cannot get Double value.", e);
                    }
                } else if (field.getType().getName().equals(Float.class.getName())) {
                    // Float
                    try {
                        Float value = (Float) field.get(instance);
                        if (value == null) {
                            values.put(columnName, (Float) null);
                        } else {
                            values.put(columnName, value);
                        }
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Cannot get Float value.", e);
                    }
                } else if (field.getType().getName().equals(Long.class.getName())) {
                    // Long
                    try {
                        Long value = (Long) field.get(instance);
                        if (value == null) {
                            values.put(columnName, (Long) null);
                        } else {
                            values.put(columnName, value);
                        }
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Cannot get Long value.", e);
                    }
                } else if (field.getType().getName().equals(Short.class.getName())) {
                    // Short
                    try {
                        Short value = (Short) field.get(instance);
                        if (value == null) {
                            values.put(columnName, (Short) null);
                        } else {
                            values.put(columnName, value);
                        }
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Cannot get Short value.", e);
                    }
                } else if (field.getType().getName().equals(Character.class.getName())) {
                    // Character
                    try {
                        Character value = (Character) field.get(instance);
                        if (value == null) {
                            values.put(columnName, (String) null);
                        } else {
                            values.put(columnName, "" + value);
                        }
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Cannot get Character value.", e);
                    }
                } else if (field.getType().getName().equals(String.class.getName())) {
                    // String
                    try {
                        String value = (String) field.get(instance);
                        if (value == null) {
                            values.put(columnName, (String) null);
                        } else {
                            values.put(columnName, value);
                        }
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Cannot get String value.", e);
                    }
                } else {
                    // Does not support.
                }

                // Restore.
                if (!preAccesible) {
                    // Field types not matched above fall through with no put, so their column is
                    // absent from the values.
                    field.setAccessible(false);
                }
            }
        }
    }

    /**
     * Only "id" is renamed, to "_id". Every other name, including null and empty, is returned
     * unchanged.
     */
    public static String convertMemberNameToColumnName(String memberName) {
        String columnName = memberName;

        if (!StringUtils.isNullOrEmpty(memberName)) {
            if (memberName.equals("id")) {
                columnName = "_id";
            }
        }

        return columnName;
    }

    /**
     * Inverse of convertMemberNameToColumnName: "_id" becomes "id", and everything else is
     * returned unchanged.
     */
    public static String convertColumnNameToMemberName(String columnName) {
        String memberName = columnName;
        if (!StringUtils.isNullOrEmpty(columnName)) {
            if (columnName.equals(BaseColumns._ID)) {
                memberName = "id";
            }
        }

        return memberName;
    }

    /**
     * Collects the values of the static String constants on a columns type, parent interfaces
     * first, for use as a query projection.
     */
    public static String[] generateProjection(Class<?> columnsClazz) {
        ArrayList<String> projectionList = new ArrayList<String>();

        // Include columns of parent interfaces.
        Class<?>[] interfaces = columnsClazz.getInterfaces();
        if (interfaces != null && interfaces.length > 0) {
            for (int i = 0; i < interfaces.length; i++) {
                // Each interface is walked separately, so a column reached through two parent
                // interfaces appears twice in the result.
                projectionList.addAll(ArrayUtils.toList(generateProjection(interfaces[i])));
            }
        }

        for (Field columnField : columnsClazz.getDeclaredFields()) {
            // Skips by field name, whereas convertToContentValues skips by the constant's value.
            if (columnField.getName().equals("_COUNT")) {
                continue;
            }

            boolean preAccessible = columnField.isAccessible();
            if (!preAccessible) {
                columnField.setAccessible(true);
            }

            String columnName = null;
            try {
                // Passing null reads a static field. An instance field throws here, is logged, and
                // is skipped.
                columnName = (String) columnField.get(null);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Cannot get columnName.", e);
            }

            if (columnName != null) {
                projectionList.add(columnName);
            }

            if (!preAccessible) {
                columnField.setAccessible(false);
            }
        }

        // An interface with no String constants adds nothing, so an empty array is returned.
        return ArrayUtils.toArray(projectionList, String.class);
    }

    /**
     * Returns one less than the smallest id in the provider, capped so the result is at most -1.
     * For example, ids {5, -3} give -4, and ids {5, 9} give -1. Nothing is reserved, so two calls
     * with no insert between them return the same id. The synchronized keyword only orders calls
     * within this process.
     */
    public static synchronized long getNextNegativeId(Context context, Uri remoteUri) {
        long nextId = 0;

        // Asks the provider for the aggregate MIN of "_id" as the single column of the projection.
        Cursor cursor = context.getContentResolver().query(remoteUri, new String[] { "MIN(" + BaseColumns._ID + ")" }, null, null,
                null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            nextId = cursor.getLong(0);
            // A positive minimum means no negative id exists yet, so counting starts again from 0
            // and the first id handed out is -1.
            if (nextId > 0) {
                nextId = 0;
            }
        }
        cursor.close();

        // Also covers a cursor with no rows, where nextId stays 0 and -1 is returned.
        return nextId -= 1;
    }
}
