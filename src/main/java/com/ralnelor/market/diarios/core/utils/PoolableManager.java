package com.ralnelor.market.diarios.core.utils;

/**
 * Supplies a Pool with new objects and with the hooks run when an object is acquired or released.
 */
public interface PoolableManager<T extends Poolable<T>> {

    /**
     * Cria um novo objeto
     *
     * @return possivelmente null
     */
    T newInstance();

    /**
     * Realiza alguma ação em um objeto que estava disponivel no pool para ser
     * reutilizado
     * 
     * @param object
     *            objeto para ser processado
     */
    void onAcquired(T object);

    /**
     * Realiza alguma ação em um objeto quando o mesmo estiver sendo enviado de
     * volta para o pool
     * 
     * @param object
     *            objeto para ser processado
     */
    void onReleased(T object);

}
