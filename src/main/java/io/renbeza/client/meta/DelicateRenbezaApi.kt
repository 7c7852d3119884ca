package io.renbeza.client.meta

/**
 * Marks API that needs care: it can leak resources or block when misused.
 */
@MustBeDocumented
@Target(
    AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY,
    AnnotationTarget.FIELD, AnnotationTarget.CONSTRUCTOR, AnnotationTarget.TYPEALIAS
)
/**
 * The mark is kept in compiled classes, so dependent modules see it, but reflection does not.
 */
@Retention(AnnotationRetention.BINARY)
annotation class DelicateRenbezaApi
