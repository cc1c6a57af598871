package br.com.sylabex.components.i32.dtx;

// A form or data set that is kept in a lanyard file.
public interface DataSitePersistable
{
}
