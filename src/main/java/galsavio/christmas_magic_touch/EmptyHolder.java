/*
 * An empty class with no fields, methods or declared constructors.
 */
package galsavio.christmas_magic_touch;

class EmptyHolder {
    }
