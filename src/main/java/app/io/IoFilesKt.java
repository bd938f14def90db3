/*
 * Gathers static file helpers for reading, writing, copying, deleting and path handling behind one
 * class. Each method hands its arguments unchanged to the static method of the same name on
 * FileReadWriteUtils or FilePathUtils and returns that result, so behavior and exceptions come
 * from those classes. The class holds no state and needs no call order. It extends FilePathUtils,
 * so that class's accessible static members are also reachable through it.
 */
package app.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Static file helpers delegating to FileReadWriteUtils and FilePathUtils.
 */
public final class IoFilesKt extends FilePathUtils {

    /**
     * The flags and extra arguments are forwarded untouched; their meaning lies with
     * FileReadWriteUtils.
     */
    public static List readLinesDefault(File file, Charset charset, int flags, Object extra) throws FileNotFoundException {
        return FileReadWriteUtils.readLinesDefault(file, charset, flags, extra);
    }

    @NotNull
    public static String readText(@NotNull File file, @NotNull Charset charset) {
        return FileReadWriteUtils.readText(file, charset);
    }

    public static String readTextDefault(File file, Charset charset, int flags, Object extra) {
        return FileReadWriteUtils.readTextDefault(file, charset, flags, extra);
    }

    @NotNull
    public static File resolve(@NotNull File file, @NotNull String relative) {
        return FilePathUtils.resolve(file, relative);
    }

    public static void writeBytes(@NotNull File file, @NotNull byte[] bytes) throws IOException {
        FileReadWriteUtils.writeBytes(file, bytes);
    }

    @NotNull
    public static byte[] readBytes(@NotNull File file) throws IOException {
        return FileReadWriteUtils.readBytes(file);
    }

    /**
     * @param file File to write to.
     * @param bytes the bytes to write. Not null.
     * @throws FileNotFoundException if the file cannot be opened.
     */
    public static void writeBytesUnchecked(@NotNull File file, @NotNull byte[] bytes) throws FileNotFoundException {
        // Declares only FileNotFoundException, unlike writeBytes, which declares IOException.
        FileReadWriteUtils.writeBytesUnchecked(file, bytes);
    }

    /**
     * Overwrite and bufferSize pass straight through, so copy rules are those of
     * FilePathUtils.copyToDefault.
     */
    public static File copyToDefault(File file, File target, boolean overwrite, int bufferSize, int flags, Object extra) throws IOException {
        return FilePathUtils.copyToDefault(file, target, overwrite, bufferSize, flags, extra);
    }

    /**
     * Returns the success flag that FilePathUtils.deleteRecursively reports.
     */
    public static boolean deleteRecursively(@NotNull File file) {
        return FilePathUtils.deleteRecursively(file);
    }

    public static void writeText(@NotNull File file, @NotNull String text, @NotNull Charset charset) throws IOException {
        FileReadWriteUtils.writeText(file, text, charset);
    }

    @NotNull
    public static String getExtension(@NotNull File file) {
        return FilePathUtils.getExtension(file);
    }

    /**
     * As in the other Default variants, flags and extra go to FileReadWriteUtils without being
     * read here.
     */
    public static void writeTextDefault(File file, String text, Charset charset, int flags, Object extra) throws IOException {
        FileReadWriteUtils.writeTextDefault(file, text, charset, flags, extra);
    }
}
