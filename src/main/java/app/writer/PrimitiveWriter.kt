/*
 * Sink for characters, strings, text and Long values, used by number writers.
 */
package app.writer

/**
 * 写入字符、字符串和 Long 值的接口。
 */
public interface PrimitiveWriter {
    public fun writeChar(char: Char)

    public fun writeString(value: String)

    public fun writeText(value: String)

    public fun writeLong(value: Long)
}
