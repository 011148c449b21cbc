/*
 * Declares a public class with no members beyond the implicit default constructor.
 */
package org.melrodex;

public class CodeTypeFactory {

}
