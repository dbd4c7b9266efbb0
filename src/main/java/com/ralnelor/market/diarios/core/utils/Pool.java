package com.ralnelor.market.diarios.core.utils;

/**
 * Coleção de objetos que podem ser reutilizados.
 */
public interface Pool<T extends Poolable<T>> {

    /**
     * Obtem um objeto novo se houver na coleção
     *
     * @return possivelmente null
     */
    T acquire();

    /**
     * Devolve um objeto para a coleção
     *
     * @param object objeto a ser devolvido
     */
    void release(T object);

}
