<#-- entity -->
