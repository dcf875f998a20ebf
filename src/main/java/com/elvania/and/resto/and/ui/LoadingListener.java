/*
 * Declares an empty interface that carries no methods, usable only as a type marker.
 */
package com.elvania.and.resto.and.ui;

public interface LoadingListener {

}
