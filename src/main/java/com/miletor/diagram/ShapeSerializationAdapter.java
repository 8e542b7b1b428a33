/*
 * A Gson adapter that writes each Shape as an object holding a type tag under "object" and the
 * shape's own fields under "data". Two parallel mappings turn concrete classes into tags and tags
 * back into classes. Both throw RuntimeException on anything unlisted, and they must use the same
 * strings for a shape to read back as the class it was written from. On reading, the context fills
 * the resolved class from "data", and the adapter then runs setDefaults and update so that derived
 * state is rebuilt.
 */
package com.miletor.diagram;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ShapeSerializationAdapter implements JsonSerializer<Shape>, JsonDeserializer<Shape> {
    private static final String CLASSNAME = "object";
    private static final String CLASSDATA = "data";

    /**
     * Only an exact class match yields a tag, so a subclass of a listed class is rejected. Every
     * check runs, and at most one can match.
     */
    private static String classToString(Class<?> clazz) {
        String value = null;
        if (clazz.equals(ShapeConnector.class)) value = "connector";
        if (clazz.equals(ShapeRectangle.class)) value = "rectangle";
        if (clazz.equals(ShapeRhomus.class)) value = "rhombus";
        if (clazz.equals(ShapeParallelogram.class)) value = "parallelogram";
        if (clazz.equals(ShapeEllipse.class)) value = "ellipse";
        if (clazz.equals(ShapeActor.class)) value = "actor";
        if (clazz.equals(ShapeDatabase.class)) value = "database";
        if (clazz.equals(ShapeEvent.class)) value = "event";
        if (clazz.equals(ShapeNote.class)) value = "note";
        if (clazz.equals(ShapeHandwritten.class)) value = "handwritten";
        if (clazz.equals(TextBox.class)) value = "textbox";
        if (value == null) throw new RuntimeException("Unsupported shape class: " + (clazz != null ? clazz.getCanonicalName() : "(null)"));
        return value;
    }

    private static Class<?> stringToClass(String value) {
        Class<?> clazz = null;
        if (value.equals("connector")) clazz = ShapeConnector.class;
        if (value.equals("rectangle")) clazz = ShapeRectangle.class;
        if (value.equals("rhombus")) clazz = ShapeRhomus.class;
        if (value.equals("parallelogram")) clazz = ShapeParallelogram.class;
        if (value.equals("ellipse")) clazz = ShapeEllipse.class;
        if (value.equals("actor")) clazz = ShapeActor.class;
        if (value.equals("database")) clazz = ShapeDatabase.class;
        if (value.equals("event")) clazz = ShapeEvent.class;
        if (value.equals("note")) clazz = ShapeNote.class;
        if (value.equals("handwritten")) clazz = ShapeHandwritten.class;
        if (value.equals("textbox")) clazz = TextBox.class;
        if (clazz == null) throw new RuntimeException("Unsupported shape class string: " + (value == null ? "(null)" : value));
        return clazz;
    }

    @Override
    public JsonElement serialize(Shape src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject retValue = new JsonObject();
        String className = classToString(src.getClass());
        retValue.addProperty(CLASSNAME, className);
        // The inner "data" element is whatever the context produces for src.
        JsonElement elem = context.serialize(src);
        retValue.add(CLASSDATA, elem);
        return retValue;
    }

    @Override
    public Shape deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        // The input must be a JSON object whose "object" entry is a primitive that can be read as
        // a string.
        JsonPrimitive prim = (JsonPrimitive) jsonObject.get(CLASSNAME);
        String className = prim.getAsString();
        Class<?> klass = stringToClass(className);
        Shape shape = context.deserialize(jsonObject.get(CLASSDATA), klass);
        // The loaded object gets its defaults first, then update recomputes derived geometry such
        // as snap points from the loaded center and size. For a handwritten shape, setDefaults
        // turns moving and resizing off again.
        shape.setDefaults();
        shape.update();
        return shape;
    }
}
