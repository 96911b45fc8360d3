/*
 * Unit of work: subclasses implement run, and the three hooks do nothing unless overridden.
 */
package br.si.autorod.utils;

public abstract class Action {

    public abstract void run();

    public void onPreExecute() {

    }

    public void onPostExecute() {

    }

    public void onCancelExecute() {

    }

}
