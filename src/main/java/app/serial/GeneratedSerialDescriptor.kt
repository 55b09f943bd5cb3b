/*
 * Freezes the per-element lists gathered by a ClassDescriptorBuilder into arrays and answers
 * descriptor queries by element index. Equality compares serial name, type parameter descriptors,
 * element count and each element's serial name and kind. The hash is computed once, on first use,
 * from this descriptor and its type parameters. toString lists the elements as name and serial
 * name pairs.
 */
package app.serial

import app.serial.internal.GeneratedSerializer
import app.serial.internal.toDescriptorArray
import app.util2.AppHelpers

class GeneratedSerialDescriptor(
    override val serialName: String,
    override val kind: AppHelpers,
    private val elementsCount: Int,
    typeParameters: List<SerialDescriptor>,
    builder: ClassDescriptorBuilder
) : SerialDescriptor, GeneratedSerializer {
    override val elementNameSet: Set<String> = builder.elementNames.toHashSet()
    private val elementNames = builder.elementNames.toTypedArray()
    private val elementDescriptors = toDescriptorArray(builder.elementDescriptors)
    private val elementAnnotations = builder.elementAnnotations.toTypedArray()
    private val elementOptionality = builder.elementOptionals.toBooleanArray()

    /**
     * Maps each element name to its position, so names [a, b] give {a=0, b=1}.
     */
    private val indexByName = elementNames.withIndex().associate { it.value to it.index }

    private val typeParameterDescriptors = toDescriptorArray(typeParameters)

    private val hashCodeLazy: Int by lazy {
        hashCodeImpl(this, typeParameterDescriptors)
    }

    override val isNullable: Boolean
        get() = false

    /**
     * Returns the count passed to the constructor rather than an array size; equals and toString
     * loop up to this value.
     */
    override fun getElementsCount(): Int = elementsCount

    override fun getElementName(index: Int): String = elementNames[index]

    override fun getElementDescriptor(index: Int): SerialDescriptor = elementDescriptors[index]

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GeneratedSerialDescriptor) return false
        if (serialName != other.serialName) return false
        if (!typeParameterDescriptors.contentEquals(other.typeParameterDescriptors)) return false
        if (elementsCount != other.elementsCount) return false
        // Element names, annotations and optionality are left out of the comparison; only each
        // element's serial name and kind count.
        for (index in 0 until elementsCount) {
            if (getElementDescriptor(index).serialName != other.getElementDescriptor(index).serialName ||
                getElementDescriptor(index).kind != other.getElementDescriptor(index).kind
            ) {
                return false
            }
        }
        return true
    }

    override fun hashCode(): Int = hashCodeLazy

    override fun toString(): String {
        // Serial name "Point" with elements x and y whose descriptors are named "Int" prints
        // "Point(x: Int, y: Int)".
        return (0 until elementsCount).joinToString(
            separator = ", ",
            prefix = "$serialName(",
            postfix = ")",
        ) { getElementName(it) + ": " + getElementDescriptor(it).serialName }
    }
}
