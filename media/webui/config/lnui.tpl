<?xml version="1.0" encoding="UTF-8"?>
<Context docBase="">
    <Parameter name="ConfigPath" value=""/>
</Context>
