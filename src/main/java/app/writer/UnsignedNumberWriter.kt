/*
 * Writes Short, Int, Byte and Long values as their unsigned decimal text, routing each string to
 * writeConstant or writeValue depending on the constant flag.
 */
package app.writer

/**
 * 把数字按无符号形式写出；[constant] 决定交给 [writeConstant] 还是 [writeValue]。
 */
public class UnsignedNumberWriter(writer: PrimitiveWriter, private val constant: Boolean) : BaseNumberWriter(writer) {
    override fun writeShort(value: Short) {
        if (constant) writeConstant(value.toUShort().toString()) else writeValue(value.toUShort().toString())
    }

    override fun writeInt(value: Int) {
        if (constant) writeConstant(value.toUInt().toString()) else writeValue(value.toUInt().toString())
    }
    override fun writeByte(value: Byte) {
        if (constant) writeConstant(value.toUByte().toString()) else writeValue(value.toUByte().toString())
    }

    /**
     * Example: -1L becomes 18446744073709551615, since toULong reinterprets the two's-complement
     * bits.
     */
    override fun writeUnsignedLong(value: Long) {
        if (constant) writeConstant(value.toULong().toString()) else writeValue(value.toULong().toString())
    }

}
