package com.cysanix.smarttouch.sem.tools.dao;

import com.skt.usp.tools.dao.AbstractDao;

/**
 * USIM information result of the CertiUSIM component (logged with dump).
 */
public class STUSIMInfo extends AbstractDao
{
}
