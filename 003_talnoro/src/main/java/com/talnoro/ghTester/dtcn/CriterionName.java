package com.talnoro.ghTester.dtcn;

/** this enum list all the filter criteria names that we support
 * 
 *
 */
enum CriterionName {

    CLIENTIP,
    
    COMMAREADATA,
    
    COMMAREAOFFSET,
    
    CONTAINERDATA,
    
    CONTAINERNAME,
    
    CONTAINEROFFSET,
    
    LEVEL,
    
    NETNAME,
    
    PROGRAM, 
    
    PGMNAME,
    
    LOADNAME,
    
    TERMINALID,
    
    TRANSACTIONID,
    
    USERID
}
