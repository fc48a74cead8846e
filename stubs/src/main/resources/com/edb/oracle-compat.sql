-- Stand-in for the Oracle compatibility built into the EnterpriseDB (EDB Postgres Advanced Server)
-- database the code was written for: the Oracle functions, the dual table and the text/number
-- comparisons that plain PostgreSQL lacks and that a database object can supply. The forms no
-- object can supply (rownum, bare sysdate, minus, (+), qualified UPDATE ... SET targets, package
-- procedure names) are rewritten by the stand-in driver com.edb.Driver beside it.
-- Created in schema public, which the rcs role's search_path includes; safe to run again.

-- nvl(a, b): a unless it is null, else b
create or replace function public.nvl(anycompatible, anycompatible) returns anycompatible
    language sql immutable as 'select coalesce($1, $2)';

-- decode(expr, key1, value1 [, key2, value2 ... up to key5, value5]): the value of the first key
-- equal to expr, else null
create or replace function public.decode(e anycompatible, k1 anycompatible, v1 text,
        k2 anycompatible default null, v2 text default null,
        k3 anycompatible default null, v3 text default null,
        k4 anycompatible default null, v4 text default null,
        k5 anycompatible default null, v5 text default null) returns text
    language sql immutable as
$$ select case when e = k1 then v1 when e = k2 then v2 when e = k3 then v3
               when e = k4 then v4 when e = k5 then v5 end $$;

-- instr(string, substring): 1-based position of substring; null where Oracle gives 0, so that
-- substr(s, 1, instr(s, '-') - 1) is null, as Oracle's substr with a length below 1 is
create or replace function public.instr(text, text) returns integer
    language sql immutable as 'select nullif(strpos($1, $2), 0)';

-- to_char(text): the text itself
create or replace function public.to_char(text) returns text
    language sql immutable as 'select $1';

-- to_timestamp_tz(text, format): a format ending in ' tzr' takes the time zone region (e.g.
-- 'America/New_York') from the text's last word and reads the rest in that zone
create or replace function public.to_timestamp_tz(text, text) returns timestamptz
    language sql stable as
$$ select case when lower($2) like '% tzr'
               then to_timestamp(regexp_replace($1, '\s+\S+$', ''),
                                 substr($2, 1, length($2) - 4))::timestamp
                    at time zone substring($1 from '\S+$')
               else to_timestamp($1, $2) end $$;

-- text compared with a number, as Oracle does by converting the text: to_char(t, 'hh24mi') >= 0830,
-- station_id in (101, 102)
create or replace function public.text_ge_numeric(text, numeric) returns boolean
    language sql immutable as 'select $1::numeric >= $2';
create or replace function public.text_le_numeric(text, numeric) returns boolean
    language sql immutable as 'select $1::numeric <= $2';
create or replace function public.text_eq_numeric(text, numeric) returns boolean
    language sql immutable as 'select $1::numeric = $2';
drop operator if exists public.>= (text, numeric);
drop operator if exists public.<= (text, numeric);
drop operator if exists public.= (text, numeric);
create operator public.>= (leftarg = text, rightarg = numeric, function = public.text_ge_numeric);
create operator public.<= (leftarg = text, rightarg = numeric, function = public.text_le_numeric);
create operator public.= (leftarg = text, rightarg = numeric, function = public.text_eq_numeric);

-- dual: the one-row table
create or replace view public.dual as select 'X'::varchar(1) as dummy;
