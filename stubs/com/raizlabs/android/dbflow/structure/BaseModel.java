// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow.structure.BaseModel), written for this
// project: save() stores the model's declared fields as one row of a table named after its class.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.FlowLog;
import com.raizlabs.android.dbflow.config.FlowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class BaseModel {

    public BaseModel() {
    }

    /** Inserts this model as a row; true when the row was written. */
    public boolean save() {
        ContentValues values = new ContentValues();
        for (Class<?> c = getClass(); c != null && c != BaseModel.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || values.containsKey(field.getName())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(this);
                    values.put(field.getName(), value == null ? null : value.toString());
                } catch (IllegalAccessException e) {
                    FlowLog.log(FlowLog.Level.E, "Cannot read " + field, e);
                }
            }
        }
        long rowId = FlowManager.getDatabaseForTable(getClass()).insert(getClass().getSimpleName(), values);
        return rowId != -1;
    }
}
