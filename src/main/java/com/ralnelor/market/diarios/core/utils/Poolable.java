package com.ralnelor.market.diarios.core.utils;

/**
 * Um objeto que pode ser reutilizado. É projetado para trabalhar com a classe {@link Pool}.
 */
public interface Poolable<T> {

    /**
     * Obtem o próximo objeto de uma coleção
     *
     * @return possivelmente null
     */
    T getNextPoolable();

    /**
     * Configura o próximo objeto a ser reutilizado
     *
     * @param item próximo objeto da coleção
     */
    void setNextPoolable(T item);

    /**
     * Indica se o objeto está ou não na coleção
     *
     * @return true caso esteja, false caso contrario
     */
    boolean isPooled();

    /**
     * Altera o estado desse objeto na coleção
     * 
     * @param value novo estado a ser adotado
     */
    void setPooled(boolean value);

}
