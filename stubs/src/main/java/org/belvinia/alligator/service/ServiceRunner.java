// Stand-in for the service platform's launcher (the host's part): builds a service, fills its IN
// parameters, calls its @Launch method, runs the returned task and gives the OUT parameters back.
// Started by stubs/run-service; the tests call run().
package org.belvinia.alligator.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.LogOutputStream;
import org.apache.commons.exec.PumpStreamHandler;
import org.belvinia.alligator.XML;
import org.belvinia.alligator.service.Parameter.Direction;
import org.belvinia.alligator.service.annotation.Launch;
import org.belvinia.model.Model;

public final class ServiceRunner {

    private ServiceRunner() {
    }

    public static void main(String[] args) {
        int first = args.length > 1 && args[1].equals("--example") ? 3 : 1;
        if (args.length < first) {
            System.err.println("usage: run-service <service class> [--example <method>] [\"<Parameter name>=<value>\" ...]");
            System.exit(2);
        }
        try {
            Map<String, Object> outputs = run(Class.forName(args[0]), first == 3 ? args[2] : null,
                    Arrays.copyOfRange(args, first, args.length));
            for (Map.Entry<String, Object> output : outputs.entrySet()) {
                System.out.println(output.getKey() + ": " + show(output.getValue()));
            }
        } catch (Exception e) {
            System.err.println("error: " + e);
            System.exit(1);
        }
    }

    /** Runs the service and returns its OUT and IN_OUT parameters by name. */
    public static Map<String, Object> run(Class<?> type, String example, String... assignments) throws Exception {
        Object service = type.getDeclaredConstructor().newInstance();
        if (example != null) {
            service = invoke(service, type.getMethod(example));
        }
        for (String assignment : assignments) {
            int equals = assignment.indexOf('=');
            String name = equals < 0 ? assignment : assignment.substring(0, equals);
            set(service, field(type, name), equals < 0 ? "" : assignment.substring(equals + 1));
        }
        Object task = invoke(service, launch(type));
        if (task instanceof AnnotatedService.Task) {
            execute((AnnotatedService.Task) task);
        }
        Map<String, Object> outputs = new LinkedHashMap<>();
        for (Field field : parameters(type)) {
            if (direction(field) != Direction.IN) {
                outputs.put(name(field), field.get(service));
            }
        }
        return outputs;
    }

    /** The @Parameter fields of the type and its superclasses, the superclasses' first. */
    public static List<Field> parameters(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            List<Field> own = new ArrayList<>();
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(org.belvinia.alligator.service.annotation.Parameter.class)) {
                    field.setAccessible(true);
                    own.add(field);
                }
            }
            fields.addAll(0, own);
        }
        return fields;
    }

    /** Sets the field from its text form. */
    public static void set(Object service, Field field, String text) {
        try {
            field.set(service, convert(field.getType(), text));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object convert(Class<?> type, String text) {
        String value = text.trim();
        if (type == String.class) {
            return text;
        } else if (type == int.class || type == Integer.class) {
            return Integer.valueOf(value);
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(value);
        } else if (type == boolean.class || type == Boolean.class) {
            if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
                throw new IllegalArgumentException("not a boolean: " + text);
            }
            return Boolean.valueOf(value);
        } else if (type == BigInteger.class) {
            return new BigInteger(value);
        } else if (type == File.class) {
            return new File(value);
        } else if (type == Model.class) {
            return model(value);
        } else if (type == List.class) {
            List<Model> models = new ArrayList<>();
            for (String path : value.split(",")) {
                models.add(model(path.trim()));
            }
            return models;
        } else if (type.isEnum()) {
            for (Object constant : type.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(value)) {
                    return constant;
                }
            }
            throw new IllegalArgumentException("no constant " + value + " in " + type.getSimpleName());
        }
        throw new IllegalArgumentException("no text form for " + type.getName());
    }

    private static Model model(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return XML.read(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Field field(Class<?> type, String name) {
        for (Field field : parameters(type)) {
            if (name(field).equals(name) && direction(field) != Direction.OUT) {
                return field;
            }
        }
        throw new IllegalArgumentException("no IN parameter named '" + name + "' in " + type.getName());
    }

    private static Method launch(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Launch.class)) {
                    method.setAccessible(true);
                    return method;
                }
            }
        }
        throw new IllegalArgumentException("no @Launch method in " + type.getName());
    }

    private static Object invoke(Object target, Method method) throws Exception {
        try {
            return method.invoke(target);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    private static void execute(AnnotatedService.Task task) throws IOException {
        RuntimeException[] failure = new RuntimeException[1];
        LogOutputStream out = new LogOutputStream() {
            @Override
            protected void processLine(String line, int level) {
                try {
                    if (task.handler == null) {
                        System.err.println(line);
                    } else {
                        task.handler.call(line);
                    }
                } catch (RuntimeException e) {
                    if (failure[0] == null) {
                        failure[0] = e;
                    }
                }
            }
        };
        DefaultExecutor executor = DefaultExecutor.builder().get();
        if (task.workingDirectory != null) {
            executor.setWorkingDirectory(task.workingDirectory);
        }
        executor.setStreamHandler(new PumpStreamHandler(out, System.err));
        try {
            executor.execute(task.command);
        } finally {
            out.close();
        }
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    private static String show(Object value) {
        if (value instanceof Model) {
            return XML.toFile((Model) value).getAbsolutePath();
        } else if (value instanceof List) {
            List<String> shown = new ArrayList<>();
            for (Object element : (List<?>) value) {
                shown.add(show(element));
            }
            return String.join(", ", shown);
        } else if (value instanceof File) {
            return ((File) value).getAbsolutePath();
        }
        return String.valueOf(value);
    }

    private static org.belvinia.alligator.service.annotation.Parameter annotation(Field field) {
        return field.getAnnotation(org.belvinia.alligator.service.annotation.Parameter.class);
    }

    private static String name(Field field) {
        return annotation(field).name();
    }

    private static Direction direction(Field field) {
        return annotation(field).direction();
    }
}
